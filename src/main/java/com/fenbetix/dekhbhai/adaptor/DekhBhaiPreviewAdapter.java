/*
 * Supplies pages holding one FragmentDekhbhai per entry of list. Each fragment receives that entry
 * and the thumbnail at the same index as its "url" and "thumbUrl" arguments. The page count
 * depends on list alone.
 */
package com.fenbetix.dekhbhai.adaptor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenbetix.dekhbhai.fragment.FragmentDekhbhai;

import java.util.ArrayList;

public class DekhBhaiPreviewAdapter extends FragmentPagerAdapter {
    ArrayList<String> list;
    ArrayList<String> thumblist;

    public DekhBhaiPreviewAdapter(FragmentManager fm, ArrayList<String> list, ArrayList<String> thumblist) {
        super(fm);
        this.list = list;
        this.thumblist = thumblist;
    }

    @Override
    public Fragment getItem(int i) {
        // Both lists are read at index i, so thumblist needs at least as many entries as list, or
        // later pages throw.
        Bundle b = new Bundle();
        b.putString("url", list.get(i));
        b.putString("thumbUrl", thumblist.get(i));

        FragmentDekhbhai fg = new FragmentDekhbhai();
        fg.setArguments(b);
        return fg;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (list == null)
            return 0;
        else
            return list.size();
    }
}
