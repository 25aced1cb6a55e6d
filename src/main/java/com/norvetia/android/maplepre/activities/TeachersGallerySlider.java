/*
 * Full-screen pager slideshow over the image URLs passed in the url extra, with next and previous
 * buttons and an "n of total" counter. The position field is the shared page index: the buttons
 * change it and move the pager, and onPageSelected writes the pager's page back into it. Page
 * callbacks refresh the counter, the button visibility and the container size.
 */
package com.norvetia.android.maplepre.activities;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.MyCustomViewPagerAdapter;

import java.util.ArrayList;

public class TeachersGallerySlider extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    MyCustomViewPagerAdapter myCustomViewPagerAdapter;
    ViewPager viewPager;
    public Button nextBtn, previousBtn;
    public TextView countImage;
    ArrayList<String> url;
    Bundle bundle;
    RelativeLayout relativeLayout;
    int screenWidth = 0;
    int screenHeight = 0;
    int screenHieghtFix = 0;
    /**
     * Zero-based index of the page shown, kept in step with the pager by onPageSelected and the
     * button handlers.
     */
    int position = 0;
    int countAllImages, currentImagesPositon, imageCount, lastPosition,height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_gallery_slider);

        bundle = getIntent().getExtras();
        // Precondition: the launching intent must carry the url list; without extras this line
        // throws.
        url = (ArrayList<String>) bundle.getSerializable("url");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        myCustomViewPagerAdapter = new MyCustomViewPagerAdapter(TeachersGallerySlider.this, url);
        viewPager.setAdapter(myCustomViewPagerAdapter);

        nextBtn = (Button) findViewById(R.id.next);
        previousBtn = (Button) findViewById(R.id.previous);
        countImage = (TextView) findViewById(R.id.count);
        // The first page has no previous image, and a single image has no next one either.
        if (url.size() <= 1) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
        previousBtn.setVisibility(View.INVISIBLE);
        nextBtn.setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        imageCount = url.size();

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        viewPager.setOnPageChangeListener(this);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a swipe, so the counter and the layout size are refreshed many
        // times per page change.
        countImages();
        layoutHeight();

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        imageAvailabale(position);
        layoutHeight();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == nextBtn.getId()) {
            nextBtn();
        }
        if (v.getId() == previousBtn.getId()) {
            previousBtn();
        }
    }

    private void nextBtn() {
        position++;
        viewPager.setCurrentItem(position);
        countImages();
    }

    private void previousBtn() {
        position--;
        viewPager.setCurrentItem(position);
        countImages();
    }

    private void countImages(){
        countAllImages = imageCount;
        // Converts to one-based numbering: with 5 images and position 0 the label reads 1 of 5.
        currentImagesPositon = position+1;
        countImage.setText(currentImagesPositon +" of "+ countAllImages);
    }

    private void imageAvailabale(int p) {
        // With 3 images, page 0 shows only next, page 2 shows only previous, and page 1 shows
        // both.
        if (p == 0 &&imageCount>0){
            nextBtn.setVisibility(View.VISIBLE);
            previousBtn.setVisibility(View.INVISIBLE);
        }else if (p == imageCount-1 &&imageCount>0){
            nextBtn.setVisibility(View.INVISIBLE);
            previousBtn.setVisibility(View.VISIBLE);
        }
        else if (p == 0&&imageCount == 0){
            nextBtn.setVisibility(View.INVISIBLE);
            previousBtn.setVisibility(View.INVISIBLE);
        }
        else {
            nextBtn.setVisibility(View.VISIBLE);
            previousBtn.setVisibility(View.VISIBLE);
        }

    }
    private void layoutHeight() {
        final Display display = getWindowManager().getDefaultDisplay();

        // display's size retrieved from an instance of Display
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
            // Example: a display 1920 pixels high gives a container 1670 pixels high; its width
            // matches the display.
            screenHieghtFix = screenHeight-250;
        } else {
            Point p = new Point();
            display.getSize(p);
            screenWidth = p.x; // reported width
            screenHeight = p.y; // reported height
            screenHieghtFix = screenHeight-250;

        }

        // The cast requires the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.height = screenHieghtFix;
        layoutParams.width = screenWidth;
        relativeLayout.setLayoutParams(layoutParams);
    }

}
