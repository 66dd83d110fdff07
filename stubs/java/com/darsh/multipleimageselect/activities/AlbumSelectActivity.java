/*
 * Stands in for the picker of darsh2's MultipleImageSelect (com.darsh.multipleimageselect), which
 * no registry here serves. The library browses albums and then their images; this stand-in is a
 * single screen over all the device's images, queried from MediaStore (newest first, only files
 * that exist), with the library's intent: the "limit" extra caps how many may be picked, Done
 * returns RESULT_OK with the picked images in the "images" extra (an ArrayList of
 * models.Image, in the order they were picked), and Back returns RESULT_CANCELED. The caller
 * holds READ_EXTERNAL_STORAGE; without it the list is empty. The screen is built in code, so the
 * stand-in needs no resources.
 */
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumSelectActivity extends Activity {
    private static final Logger log = LoggerFactory.getLogger(AlbumSelectActivity.class);

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    private int limit;
    private final List<Image> images = new ArrayList<>();
    /**
     * Positions in the list, in the order they were picked.
     */
    private final ArrayList<Integer> picked = new ArrayList<>();

    private ListView listView;
    private TextView titleView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.DEFAULT_LIMIT);
        if (limit < 1) {
            limit = 1;
        }

        loadImages();
        setContentView(createContentView());

        if (savedInstanceState != null) {
            ArrayList<Integer> saved = savedInstanceState.getIntegerArrayList("picked");
            if (saved != null) {
                for (Integer position : saved) {
                    if (position < images.size()) {
                        picked.add(position);
                        images.get(position).isSelected = true;
                        listView.setItemChecked(position, true);
                    }
                }
            }
        }
        updateSelectionViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("picked", picked);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            final int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                final String path = cursor.getString(pathColumn);
                // Entries whose file is gone are skipped, as the library does.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String name = cursor.getString(nameColumn);
                if (name == null) {
                    name = new File(path).getName();
                }
                images.add(new Image(cursor.getLong(idColumn), name, path, false));
            }
        } catch (SecurityException e) {
            log.warn("No permission to read the images\n", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private View createContentView() {
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding / 2, padding, padding / 2);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> returnPicked());
        header.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> names = new ArrayList<>();
        for (Image image : images) {
            names.add(image.name);
        }
        listView = new ListView(this);
        listView.setChoiceMode(limit == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, limit == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(this::onImageClicked);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView emptyView = new TextView(this);
        emptyView.setText("No images found");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(padding, padding, padding, padding);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(emptyView);

        return root;
    }

    /**
     * With a limit of 1 a tap replaces the pick; otherwise a tap toggles it, and a pick over the
     * limit is undone with a message.
     */
    private void onImageClicked(AdapterView<?> parent, View view, int position, long id) {
        if (limit == 1) {
            for (Integer old : picked) {
                images.get(old).isSelected = false;
            }
            picked.clear();
            picked.add(position);
            images.get(position).isSelected = true;
            listView.setItemChecked(position, true);
        } else if (images.get(position).isSelected) {
            images.get(position).isSelected = false;
            picked.remove(Integer.valueOf(position));
            listView.setItemChecked(position, false);
        } else if (picked.size() >= limit) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "You can pick up to " + limit + " images", Toast.LENGTH_SHORT).show();
        } else {
            images.get(position).isSelected = true;
            picked.add(position);
            listView.setItemChecked(position, true);
        }
        updateSelectionViews();
    }

    private void updateSelectionViews() {
        titleView.setText(picked.isEmpty()
                ? (limit == 1 ? "Pick an image" : "Pick images")
                : picked.size() + (limit == 1 ? " picked" : " of " + Math.min(limit, images.size()) + " picked"));
        doneButton.setEnabled(!picked.isEmpty());
    }

    private void returnPicked() {
        ArrayList<Image> result = new ArrayList<>();
        for (Integer position : picked) {
            result.add(images.get(position));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
