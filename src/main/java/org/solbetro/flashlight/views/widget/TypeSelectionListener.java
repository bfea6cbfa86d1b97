/*
 * Handles the type spinner the same way the color listener handles colors. It sends the picked
 * type, with the config's current color, to updatePreview, which redraws the preview and stores
 * both values. Clearing the selection does nothing.
 */
package org.solbetro.flashlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import org.solbetro.flashlight.misc.OrientationOption;

final class TypeSelectionListener implements AdapterView.OnItemSelectedListener
{
  final WidgetConfiguration owner;
  
  TypeSelectionListener(WidgetConfiguration owner)
  {
    this.owner = owner;     
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    OrientationOption item = (OrientationOption)parent.getItemAtPosition(position);
    owner.updatePreview(item.value, owner.config.getColor());
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> arg0)
  {
    
  }
}
