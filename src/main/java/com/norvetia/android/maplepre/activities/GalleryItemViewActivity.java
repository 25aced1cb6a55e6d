/*
 * Shows the pictures of one gallery album in a three-column grid. onCreate reads the gallery id
 * and album name from the launching intent and fills the header views. When a connection is
 * present, it shows a progress dialog and sends one GET request whose JSON array of blob ids
 * becomes image URLs. The adapter is built over the imageUrl and blobIds lists before the response
 * arrives, so the response handler fills those lists and only then attaches the adapter to the
 * grid. Offline, it starts the student dashboard instead, and onDestroy stops the kept request
 * queue.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.GalleryItemViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryItemViewActivity extends BaseActivity
{

	RecyclerView recyclerView;
	public GalleryItemViewAdapter mAdapter;
	Boolean isInternetPresent = false;
	InternetDetector cd;
	Url apiUrl;
	String partUrl, galId;
	TextView galleryNameTv, toolbarName;
	String albumName;
	/**
	 * Parallel to blobIds: index i of both lists describes the same picture, because receiveImages
	 * appends to both in one loop step.
	 */
	ArrayList<String> imageUrl = new ArrayList<>();
	ArrayList<String> blobIds = new ArrayList<>();
	DialogsUtils dialogsUtils;
	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_item_view);

		dialogsUtils = new DialogsUtils();
		Intent intent = getIntent();
		galId = intent.getStringExtra("galleryID");
		albumName = intent.getStringExtra("albumName");

		// Must run after albumName is read from the intent, because it writes that name into the
		// header view.
		initialization();
		apiUrl = new Url();
		partUrl = apiUrl.volleyApi();
		cd = new InternetDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent)
		{
			dialogsUtils.progressDialog(this, "Loading Images...");
			dialogsUtils.showDialog();
			requestQueue = getAllImages();
		}
		else
		{
			Toast.makeText(GalleryItemViewActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
			Intent i = new Intent(GalleryItemViewActivity.this, DashboardActivityStudent.class);
			startActivity(i);
		}

		// Receives the same list objects that receiveImages later fills, so no data has to be
		// copied into the adapter.
		mAdapter = new GalleryItemViewAdapter(GalleryItemViewActivity.this, getSupportFragmentManager(), imageUrl, blobIds);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

	}

	private void initialization()
	{
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		toolbarName = (TextView) findViewById(R.id.toolbar_name);
		galleryNameTv = (TextView) findViewById(R.id.gallery_album_name);
		galleryNameTv.setText(albumName);
		toolbarName.setText("My Album");
	}

	private RequestQueue getAllImages()
	{
		// With galleryID "7" in the intent, this is the volleyApi base followed by
		// "StaticSite/GetGalaryPicture?guid=YOUR_SITE_GUID&galleryId=7".
		String finalURL = partUrl + "StaticSite/GetGalaryPicture?guid=YOUR_SITE_GUID&galleryId=" + galId;
		RequestQueue rq = Volley.newRequestQueue(GalleryItemViewActivity.this);


		StringRequest sr = new StringRequest(Request.Method.GET, finalURL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{

						// A body of exactly the text "null" is taken as a missing album and leads
						// back out of the screen; any other body is parsed as a JSON array.
						if (!response.equals("null"))
						{
							try
							{
								receiveImages(response);
								recyclerView.setAdapter(mAdapter);
								dialogsUtils.dismissProgressDialog();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								// On a parse failure the adapter is still attached, so the grid
								// shows whatever entries were appended before the failure.
								recyclerView.setAdapter(mAdapter);
								dialogsUtils.dismissProgressDialog();
							}
							Log.d("response", response);
						}
						else
						{
							Toast.makeText(GalleryItemViewActivity.this, "Album is not available", Toast.LENGTH_SHORT).show();
							onBackPressed();
							dialogsUtils.dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("error", error.toString());
				Toast.makeText(GalleryItemViewActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				dialogsUtils.dismissProgressDialog();
			}
		});

		// Volley waits 120 s for the first try and allows up to 3 retries, each timeout growing by
		// twice itself: 120 s, then 360 s, then 1080 s.
		sr.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
		rq.add(sr);
		return rq;
	}

	private void receiveImages(String response) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(response);
		// For an empty array both lists stay empty, so the grid attached afterwards is blank and
		// only the empty-album toast explains it.
		if (jsonArray.length() == 0)
		{
			dialogsUtils.dismissProgressDialog();
			Toast.makeText(GalleryItemViewActivity.this, R.string.empty_album, Toast.LENGTH_SHORT).show();
		}
		else
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// getString throws JSONException if an element lacks "blobId"; the loop then
				// stops, but entries already added stay in the lists.
				String blobId = jsonArray.getJSONObject(i).getString("blobId");
				blobIds.add(blobId);
				// For blobId "abc" the image URL is the volleyApi base followed by "fileblob/abc".
				String img = partUrl + "fileblob/" + blobId;
				imageUrl.add(img);
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		toolbarName.setText("My Album");
	}

	@Override
	public void onDestroy()
	{
		// requestQueue stays null when onCreate took the offline path, because no request was
		// sent.
		if (requestQueue != null)
		{
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
