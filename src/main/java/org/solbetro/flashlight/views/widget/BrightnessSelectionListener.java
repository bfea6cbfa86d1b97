/*
 * Writes the value of the picked brightness option straight into the owner's shared WConfig, and
 * nothing is redrawn. The option values come from setupBrightnessSpinner, and clearing the
 * selection leaves the stored brightness unchanged.
 */
package org.solbetro.flashlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import org.solbetro.flashlight.misc.OrientationOption;

final class BrightnessSelectionListener implements AdapterView.OnItemSelectedListener
{
  final WidgetConfiguration owner;
  
  BrightnessSelectionListener(WidgetConfiguration owner)
  {
    this.owner = owner;     
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    OrientationOption item = (OrientationOption)parent.getItemAtPosition(position);    
    
    owner.config.setBrightness(item.value);
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> arg0)
  {
    
  }
}
