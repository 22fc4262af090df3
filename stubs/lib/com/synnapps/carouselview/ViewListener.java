// A small working replacement for CarouselView's ViewListener: makes the view of each page.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {

    View setViewForPosition(int position);
}
