/*
 * Checks under Robolectric that every ImageView scale type maps to FIT_INSIDE if it is a FIT_ type
 * or CENTER_INSIDE, and to CROP otherwise. One view is reused for all the enum values.
 */
package com.torrinor.nostra13.universalimageloader.core.assist;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewScaleTypeTest {

    @Test
    public void fitTypesAndCenterInsideFitInsideOthersCrop() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
            view.setScaleType(type);
            boolean inside = type.name().startsWith("FIT_") || type == ImageView.ScaleType.CENTER_INSIDE;
            // The type's name is the failure message.
            assertEquals(type.name(), inside ? ViewScaleType.FIT_INSIDE : ViewScaleType.CROP,
                    ViewScaleType.fromImageView(view));
        }
    }
}
