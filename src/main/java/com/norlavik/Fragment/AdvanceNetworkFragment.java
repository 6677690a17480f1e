package com.norlavik.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavik.Adapter.DownlineAdapter;
import com.norlavik.MainActivity;
import com.norlavik.R;

import java.util.ArrayList;

/**
 * A member's downline, which DownlineAdapter opens over the list the member was tapped in. Its
 * rows show names without mobile numbers, and a member with joinings opens the same way.
 */
public class AdvanceNetworkFragment extends Fragment {
    /**
     * Members as JSON strings, the form DownlineAdapter reads; set before the fragment is shown.
     */
    private ArrayList<String> networkList;

    public void setNetworkList(ArrayList<String> networkList) {
        this.networkList = networkList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downline, container, false);
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerview.setAdapter(new DownlineAdapter((MainActivity) getActivity(), networkList, true, this));
        return view;
    }
}
