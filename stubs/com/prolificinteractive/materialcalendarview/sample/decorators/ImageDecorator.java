// The maker's decorator for material-calendarview (the library itself is served): puts the given
// image behind each of the given days.
package com.prolificinteractive.materialcalendarview.sample.decorators;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class ImageDecorator implements DayViewDecorator {

    private final Bitmap bitmap;
    private final HashSet<CalendarDay> dates;

    public ImageDecorator(Bitmap bitmap, Collection<CalendarDay> dates) {
        this.bitmap = bitmap;
        this.dates = new HashSet<CalendarDay>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
