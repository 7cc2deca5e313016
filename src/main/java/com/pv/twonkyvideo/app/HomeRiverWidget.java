/*
 * Builds three home rows for the user's channels, popular videos and featured videos. Each row is
 * a HomeRowWidget inflated from the same layout and filled with a title, an adapter, a source and
 * two further settings. Each row gets its own title click handler, which receives this widget. The
 * public methods apply one state change to every child in turn, so they expect every child to be a
 * HomeRowWidget and would fail with a ClassCastException otherwise.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pv.twonkyvideo.R;

public class HomeRiverWidget extends LinearLayout {
  
  private static final String TAG = HomeRiverWidget.class.getSimpleName();
  private final LayoutInflater inflater;
  
  public HomeRiverWidget(Context context, AttributeSet attributes) {
    super(context, attributes);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent, so the layout's root parameters are dropped and addView() gives
    // the row default LinearLayout parameters.
    HomeRowWidget channelsRow = (HomeRowWidget) inflater.inflate(R.layout.includable_home_river_row, null);
    RiverRow featuredChannelsRow = (RiverRow) channelsRow.findViewById(R.id.included_river_row_home_screen);
    // The channels row uses a RiverCursorAdapter with a row binder, while the other two rows use
    // CreekCursorAdapter.
    RiverCursorAdapter rca = new RiverCursorAdapter(getContext(), channelsRow);
    rca.setRowBinder(new ChannelStarterRowBinder(channelsRow, featuredChannelsRow));
    channelsRow.setFeaturedSearch(new ChannelsTabProvider());
    channelsRow.setRowData(context.getString(R.string.str_bt_my_channels_button_label), rca,
          new MyChannelsSource(), 3, true);
    channelsRow.setOnTitleClickListener(new HomeWidgetSearchClick(this));
    addView(channelsRow);
    
    HomeRowWidget popularRow = (HomeRowWidget) inflater.inflate(R.layout.includable_home_river_row, null);
    RiverRow popularVideoRow = (RiverRow) popularRow.findViewById(R.id.included_river_row_home_screen);
    CreekCursorAdapter cca = new CreekCursorAdapter(getContext(), 9, popularVideoRow, popularRow);
    popularRow.setRowData(context.getString(R.string.str_bt_popular_video_button_label), cca,
        new BrowseConfig(), 9, false);
    popularRow.setOnTitleClickListener(new HomeWidgetRendererClick(this));
    addView(popularRow);
    
    HomeRowWidget featuredRow = (HomeRowWidget) inflater.inflate(R.layout.includable_home_river_row, null);
    RiverRow featuredVideoRow = (RiverRow) featuredRow.findViewById(R.id.included_river_row_home_screen);
    // The second row keeps the adapter it was given, so reassigning the local variable affects
    // only the third row.
    cca = new CreekCursorAdapter(getContext(), 8, featuredVideoRow, featuredRow);
    featuredRow.setRowData(context.getString(R.string.str_bt_featured_videos_button_label), cca,
        new FeaturedTabProvider(), 8, false);
    featuredRow.setOnTitleClickListener(new HomeWidgetServerClick(this));
    addView(featuredRow);
  }
  
  /**
   * Puts every row into its offline display, whereas clearRows() below switches them to online.
   */
  public final void refreshRows() {
    int count = this.getChildCount();
    for (int i = 0; i < count; i++) {
      HomeRowWidget homeRow = (HomeRowWidget) this.getChildAt(i);
      homeRow.showOffline();
    }
  }

  public final void clearRows() {
    int count = this.getChildCount();
    for (int i = 0; i < count; i++) {
      HomeRowWidget homeRow = (HomeRowWidget) this.getChildAt(i);
      homeRow.showOnline();
    }
  }
  
  /**
   * Passes the same refreshing flag to every row.
   */
  public final void setRowsRefreshing(boolean refreshing) {
    int count = this.getChildCount();
    for (int i = 0; i < count; i++) {
      HomeRowWidget homeRow = (HomeRowWidget) this.getChildAt(i);
      homeRow.refresh(refreshing);
    }
  }
  
  /**
   * Resets the load state of each row.
   */
  public final void releaseRows() {
    int count = this.getChildCount();
    for (int i = 0; i < count; i++) {
      HomeRowWidget homeRow = (HomeRowWidget) this.getChildAt(i);
      homeRow.resetLoadState();
    }
  }
}
