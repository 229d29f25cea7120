/*
 * Shows DataController's shared app list at once in a two-column grid, then starts
 * DalsafenFamily_Service with a result receiver. When the service reports STATUS_FINISHED,
 * onReceiveResult builds a new adapter over the same shared list, so apps fetched in the meantime
 * appear. Any other result code leaves the grid as it was.
 */
package com.dalsafen.duplicatecontactfixer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.duplicatecontactfixer.LogService.DalsafenFamily_Service;
import com.dalsafen.duplicatecontactfixer.adapter.AlbumsAdapter;
import com.dalsafen.duplicatecontactfixer.listener.CustomResultReceiver;
import com.dalsafen.duplicatecontactfixer.utils.DataController;

/** "Our apps": the maker's apps that DalsafenFamily_Service fetches, as cards in rank order. */
public class DalsafenApps_MainActivity extends AppCompatActivity implements CustomResultReceiver.AppReceiver {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_mainlayout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new AlbumsAdapter(this, DataController.getInstance().appDetailList));
        Intent service = new Intent(this, DalsafenFamily_Service.class);
        // The main-looper handler makes onReceiveResult run on the UI thread, where the adapter
        // may be replaced.
        service.putExtra("receiver", new CustomResultReceiver(new Handler(Looper.getMainLooper()), this));
        startService(service);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == DalsafenFamily_Service.STATUS_FINISHED) {
            recyclerView.setAdapter(new AlbumsAdapter(this, DataController.getInstance().appDetailList));
        }
    }
}
