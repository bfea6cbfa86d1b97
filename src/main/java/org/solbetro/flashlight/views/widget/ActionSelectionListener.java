/*
 * Handles picks in the action spinner of WidgetConfiguration. Choosing the "light" entry stores
 * action 2 and enables the rows that depend on it. Any other entry stores action 1 with that
 * entry's key and label and disables those rows. Clearing the selection changes nothing.
 */
package org.solbetro.flashlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import org.solbetro.flashlight.misc.KeyOption;

final class ActionSelectionListener implements AdapterView.OnItemSelectedListener
{
  final WidgetConfiguration owner;
  
  ActionSelectionListener(WidgetConfiguration owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    KeyOption item = (KeyOption)parent.getItemAtPosition(position);
    
    if (item.key.equals("light"))
    {
      owner.config.setAction(2);
      owner.onEnabledChanged(true);
    }
    else
    {
      owner.config.setAction(1);
      owner.config.setActionKey(item.key);
      owner.config.setActionLabel(item.toString());
      owner.onEnabledChanged(false);
    }
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> arg0)
  {
    
  }
}
