package com.brilalor.datingapp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

// App does not compile yet, so the plain Application hosts the views for now.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderFooterGridViewTest {

    private static final int WIDTH = 300;

    private Context context;
    private HeaderFooterGridView grid;
    private TextView footer;
    private ArrayAdapter<String> items;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        grid = new HeaderFooterGridView(context);
        grid.setNumColumns(3);
        grid.emptyWhenDatasetIsEmpty(true);
        footer = new TextView(context);
        footer.setText("load more");
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        grid.addFooterView(footer, "footer data", false);
        items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        grid.setAdapter(items);
    }

    private void layOut() {
        grid.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, WIDTH, 2000);
    }

    @Test
    public void footerTakesAWholeRowAfterTheLastRowOfItems() {
        layOut();
        ListAdapter adapter = grid.getAdapter();
        // 4 items fill 2 rows of 3 (6 cells), then the footer row of 3 cells.
        assertEquals(9, adapter.getCount());
        assertEquals("a", adapter.getItem(0));
        assertEquals("d", adapter.getItem(3));
        assertNull(adapter.getItem(4));
        assertNull(adapter.getItem(5));
        assertEquals("footer data", adapter.getItem(6));
        assertNull(adapter.getItem(7));
        assertFalse(adapter.isEnabled(6));

        View footerCell = (View) footer.getParent();
        assertSame(grid, footerCell.getParent());
        assertEquals(0, footerCell.getLeft());
        assertEquals(WIDTH, footer.getWidth());
        assertEquals(grid.getChildAt(3).getBottom(), footerCell.getTop());
    }

    @Test
    public void footerFollowsTheItemsAsTheyChange() {
        layOut();
        items.add("e");
        items.add("f");
        items.add("g");
        layOut();
        assertEquals(9 + 3, grid.getAdapter().getCount());
        assertEquals("footer data", grid.getAdapter().getItem(9));

        items.clear();
        layOut();
        assertEquals(0, grid.getAdapter().getCount());
    }
}
