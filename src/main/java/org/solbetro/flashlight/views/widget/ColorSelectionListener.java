/*
 * Applies a picked color to the widget preview. It passes the option's value, with the config's
 * current type, to updatePreview, which redraws the preview and stores both values. Clearing the
 * selection does nothing.
 */
package org.solbetro.flashlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import org.solbetro.flashlight.misc.OrientationOption;

final class ColorSelectionListener implements AdapterView.OnItemSelectedListener
{
  final WidgetConfiguration owner;
  
  ColorSelectionListener(WidgetConfiguration owner)
  {
    this.owner = owner;    
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    OrientationOption item = (OrientationOption)parent.getItemAtPosition(position);
    owner.updatePreview(owner.config.getType(), item.value);
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> arg0)
  {
    
  }
}
