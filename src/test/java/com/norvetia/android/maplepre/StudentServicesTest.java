package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.GalleryItemActivity;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.TransportActivity;
import com.norvetia.android.maplepre.activities.TransportBusMapActivity;

import org.junit.Test;

import java.io.File;

/** Student screens: gallery, transport, surveys, inventory and social links, referrals, escorts, documents. */
public class StudentServicesTest extends AppTestBase {

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void transportShowsTheRouteAndTheLatestBusPosition() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Transport");
        final TransportActivity transport = next(dashboard);
        waitUntil("the route", () -> text(transport, R.id.busNumber).equals("Bus 7"));
        assertEquals("Mohan Lal", text(transport, R.id.driver_name));
        assertEquals("9876500071", text(transport, R.id.driver_number));
        assertEquals("Lake Road", text(transport, R.id.pickup_point));
        assertEquals(3, ((ListView) transport.findViewById(R.id.route_details_list_view)).getAdapter().getCount());

        JsonObject moved = new JsonObject();
        moved.addProperty("latitude", 28.62);
        moved.addProperty("longitude", 77.21);
        moved.addProperty("vehicle", 721);
        server.insert("TransportVehicleGeoLocation", moved, server.find("users", "userId", "21"));
        tap(transport.findViewById(R.id.bus_map));
        final TransportBusMapActivity map = next(transport);
        waitUntil("the position", () -> text(map, R.id.bus_location).contains("Latitude"));
        assertEquals("Bus 7 is at\nLatitude: 28.62\nLongitude: 77.21", text(map, R.id.bus_location));
    }

    /** The view with that id in the list row at that position, once the list shows it. */
    private View row(final Activity a, int list, final int position, int id) {
        final RecyclerView recycler = a.findViewById(list);
        waitUntil("row " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void galleryShowsAlbumsPicturesAndVideosAndSavesAPicture() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Gallery");
        GalleryActivity gallery = next(dashboard);
        assertEquals("Annual Day", ((TextView) row(gallery, R.id.recycler_view, 0, R.id.title)).getText().toString());
        tap(row(gallery, R.id.recycler_view, 0, R.id.rl));
        GalleryItemActivity album = next(gallery);
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        tap(row(album, R.id.recycler_view, 1, R.id.thumbnail));
        assertEquals("https://video.example/annual-day.mp4", shadowOf(album).getNextStartedActivity().getStringExtra("url"));
        tap(row(album, R.id.recycler_view, 0, R.id.thumbnail));
        PhotoViewActivity photo = next(album);
        tap(photo.findViewById(R.id.download));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sports-day.png");
        waitUntil("the saved picture", () -> "Saved in Storage/Download/sports-day.png".equals(lastToast()));
        assertTrue(saved.length() > 0);
    }
}
