/*
 * Feeds the torrent details pager a fixed set of four pages: basic info, files, peers and
 * trackers, in that order. All fragments and titles are created in the constructor, and each
 * fragment gets the torrent id as an argument. getItem, getCount and getPageTitle then only read
 * from the prepared list.
 */
package valnonix.apps.torrent.activity.torrentdetails.adapters;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.tabs.BasicInfoFragment;
import valnonix.apps.torrent.activity.torrentdetails.tabs.FilesFragment;
import valnonix.apps.torrent.activity.torrentdetails.tabs.PeersFragment;
import valnonix.apps.torrent.activity.torrentdetails.tabs.TrackersFragment;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class TorrentDetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * List order is page order, so an index here is both the tab position and the title position.
     */
    private List<PageEntry> pages = new ArrayList<>();

    public TorrentDetailsPagerAdapter(FragmentManager fm, Resources res, TorrentId torrentId) {
        super(fm);
        initPages(res, torrentId);
    }

    private void initPages(Resources res, TorrentId torrentId) {
        // One Bundle is shared by all four fragments, and each reads the id under
        // TORRENT_ID_PARAM, the same key the details activity reads from its intent.
        Bundle args = new Bundle();
        args.putSerializable("TORRENT_ID_PARAM", torrentId);
        // Adding in this order puts basic info at position 0, files at 1, peers at 2 and trackers
        // at 3.
        pages.add(createBasicInfoEntry(res, args));
        pages.add(createFilesEntry(res, args));
        pages.add(createPeersEntry(res, args));
        pages.add(createTrackersEntry(res, args));
    }

    private PageEntry createBasicInfoEntry(Resources res, Bundle args) {
        Fragment fragment = new BasicInfoFragment();
        // Arguments are attached while the fragment is new, before the fragment manager holds it,
        // which is when setArguments is allowed.
        fragment.setArguments(args);
        return new PageEntry(
                res.getString(R.string.torrentDetailsBasicInfoTitle),
                fragment
        );
    }

    private PageEntry createFilesEntry(Resources res, Bundle args) {
        Fragment fragment = new FilesFragment();
        fragment.setArguments(args);
        return new PageEntry(
                res.getString(R.string.torrentDetailsFilesTitle),
                fragment
        );
    }

    private PageEntry createPeersEntry(Resources res, Bundle args) {
        Fragment fragment = new PeersFragment();
        fragment.setArguments(args);
        return new PageEntry(
                res.getString(R.string.torrentDetailsPeersTitle),
                fragment
        );
    }

    private PageEntry createTrackersEntry(Resources res, Bundle args) {
        Fragment fragment = new TrackersFragment();
        fragment.setArguments(args);
        return new PageEntry(
                res.getString(R.string.torrentDetailsTrackersTitle),
                fragment
        );
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same prepared instance every time, and positions outside 0 to 3 throw from
        // the list lookup.
        return pages.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    /**
     * Pairs a tab title with its fragment so the two always stay at the same index.
     */
    private static class PageEntry {
        private CharSequence title;
        private Fragment fragment;

        public PageEntry(CharSequence title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
