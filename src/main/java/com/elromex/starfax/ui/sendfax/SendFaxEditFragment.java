/*
 * Fragment for reviewing the pages of one image-processing session before sending. A horizontal
 * RecyclerView lets the user delete, reselect or retake each page, open a viewer, and drag to
 * reorder. onCreate looks up the session by its id argument, builds the adapter over the session's
 * observable image store and wires bridge objects back into this fragment. From then on, the store
 * observer drives adapter notifications and size recomputation. Every meter update goes through
 * one Handler as a single pending runnable that sets the meter text and the next button; removing
 * the last page destroys the session and finishes the activity with result code 2.
 */
package com.elromex.starfax.ui.sendfax;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starfax.R;
import com.elromex.starfax.observable.ListObserver;
import com.elromex.starfax.observable.ListObserverAdapter;
import com.elromex.starfax.observable.ObservableList;
import com.elromex.starfax.ui.ImageViewerActivity;
import com.elromex.starfax.ui.camera.CameraActivity;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider.ImageProcessor;
import com.elromex.starfax.ui.sendfax.touch.SpacingItemDecoration;
import com.elromex.starfax.ui.sendfax.touch.SwipeTouchCallback;

import java.util.ArrayList;
import java.util.UUID;

import org.slf4j.LoggerFactory;

public class SendFaxEditFragment extends android.support.v4.app.Fragment {
  private final static org.slf4j.Logger LOG = LoggerFactory.getLogger(SendFaxEditFragment.class);

  private RecyclerView previewList;
  private SendFaxPreviewAdapter adapter;
  private RecyclerPositionTracker dragCallback;
  private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
  private Toolbar toolbar;
  private View.OnClickListener nextClickListener;
  /**
   * Source type from the arguments: 0 opens the album picker and 1 the camera in openImageSource.
   * It is also used as the adapter's label mode and returned in the result when the last page is
   * removed.
   */
  private int sourceType;
  /**
   * Page index saved by openImageSource so that the picker result for request 10 replaces the same
   * page.
   */
  private int currentPosition;
  ImageProcessor session;
  private String sessionId;
  /**
   * Size limit in megabytes that the meter compares against.
   */
  final int maxSizeMb = 20;
  /**
   * Added to the megabyte total before rounding in updateSizeMeter, so a fraction of 0.4 or more
   * already rounds up.
   */
  private final double sizeMarginFactor = 0.1;
  View nextButton;
  TextView sizeMeter;
  /**
   * Created in onCreate, so it posts to the looper of the thread that creates the fragment;
   * observer and completion callbacks use it to run meter and adapter work there.
   */
  Handler handler;
  /**
   * The single pending meter runnable; updateSizeMeter and SizeUpdateBridge replace it, and
   * removeCallbacks uses this reference to cancel the queued one.
   */
  Runnable sizeUpdater;
  /**
   * Observer on the session store that keeps the adapter and the size meter in step with every
   * set, removal and insertion.
   */
  private final ListObserver<ImagePath> sessionObserver = new ListObserverAdapter<ImagePath>() {

    @Override
    public void onItemSet(ObservableList<ImagePath> list, int index, ImagePath item) {
      super.onItemSet(list, index, item);
      // Processing sets pages on its own threads; the page is rebound on the main thread.
      handler.post(() -> adapter.notifyItemChanged(index));
      updateSizeMeter();
    }

    @Override
    public void onItemRemoved(ObservableList<ImagePath> list, int index, ImagePath item) {
      adapter.notifyItemRemoved(index);
      // When the removed index equals the new count, the last card was removed, so decorations are
      // recomputed for the card that is now last.
      if (index == adapter.getItemCount()) {
        previewList.invalidateItemDecorations();
      }
      // Removing the final page ends the screen: the source type goes back in the result intent,
      // the session is destroyed, and the activity finishes with result code 2.
      if (adapter.getItemCount() == 0) {
        Intent intent = new Intent();
        intent.putExtra("source_type", sourceType);
        ImageProcessorProvider.destroyImageProcessor(sessionId);
        getActivity().setResult(2, intent);
        getActivity().finish();
      }
      updateSizeMeter();
    }

    @Override
    public void onItemInserted(ObservableList<ImagePath> list, int index, ImagePath item) {
      adapter.notifyItemChanged(index);
      updateSizeMeter();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments carry the source type and the session id; the session is fetched from
    // ImageProcessorProvider by that id, and the same id is later handed to the camera and viewer.
    Bundle extras = getArguments();
    sourceType = extras.getInt("source_type");
    sessionId = extras.getString("session_id");
    session = ImageProcessorProvider.getImageProcessor(sessionId);
    adapter = new SendFaxPreviewAdapter();
    adapter.setRetakeListener(ImageSourceBridge.create(this));
    adapter.setPreviewListener(ViewerBridge.create(this));
    adapter.setDeleteListener(RemoveImageBridge.create(this));
    adapter.setMode(sourceType);
    // When processing completes, SizeUpdateBridge posts a fresh size recomputation.
    session.setCompletionListener(SizeUpdateBridge.create(this));
    session.imageStore.registerObserver(sessionObserver);
    // The adapter keeps this store list itself, so its swaps and replacements change the session's
    // page order and contents directly.
    adapter.setFaxes(session.imageStore);
    handler = new Handler();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering stops store callbacks from reaching this fragment after destruction, and the
    // pending meter runnable is dropped as well.
    session.imageStore.unregisterObserver(sessionObserver);
    handler.removeCallbacks(sizeUpdater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fax_preview_edit, container, false);
    nextButton = view.findViewById(R.id.nextButton);
    // The next listener is captured here, so a listener set through setNextClickListener after
    // this point is not used.
    nextButton.setOnClickListener(NextClickWrapper.create(nextClickListener));
    // The toolbar belongs to the host activity, not this layout; updateTitle writes the page
    // position and count into it.
    toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    previewList = (RecyclerView) view.findViewById(R.id.sendFaxPreviews);
    previewList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    previewList.addItemDecoration(createItemSpacing());
    previewList.setHasFixedSize(true);
    previewList.setAdapter(adapter);
    com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
    // Change animations are off, so a rebind from notifyItemChanged replaces the thumbnail without
    // a cross-fade.
    animator.setSupportsChangeAnimations(false);
    previewList.setItemAnimator(animator);
    // The tracker reports the current position and total through TitleUpdateBridge to updateTitle;
    // it is detached again in onDestroyView.
    dragCallback = new RecyclerPositionTracker();
    dragCallback.setListener(TitleUpdateBridge.create(this));
    dragCallback.attach(previewList);
    // Drag moves reported by the swipe callback reach the adapter's onItemMove, which swaps pages
    // in the shared session store.
    SwipeTouchCallback touchCallback = new SwipeTouchCallback(adapter);
    itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(touchCallback);
    itemTouchHelper.attachToRecyclerView(previewList);

    sizeMeter = (TextView) view.findViewById(R.id.sizeMeter);
    // sizeMeter must be assigned before this call, because the posted meter task writes to it.
    updateSizeMeter();
    return view;
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dragCallback.detach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is refreshed and the screen is tracked only while the fragment is visible;
    // onHiddenChanged does the same when a hidden fragment is shown again.
    if (!isHidden()) {
      updateTitle(dragCallback.getCurrentPosition(), adapter.getItemCount());
      AnalyticsDispatcher.getInstance().trackScreen("Edit faxes");
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      updateTitle(dragCallback.getCurrentPosition(), adapter.getItemCount());
      AnalyticsDispatcher.getInstance().trackScreen("Edit faxes");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes match the starts in this class: 5 is the viewer, 10 the album picker and 20
    // the camera retake.
    switch (requestCode) {
      case 5:
        if (resultCode == Activity.RESULT_OK) {
          updateSizeMeter();
        }
        break;
      case 10:
        // Only the first selected image is used, since the picker was opened with a limit of one.
        // The new path keeps the old key and useOriginal flag, so the page keeps its identity in
        // the session.
        if (resultCode == Activity.RESULT_OK && data != null) {
          ArrayList<com.darsh.multipleimageselect.models.Image> images = data.getParcelableArrayListExtra("images");
          ImagePath oldPath = session.imageStore.get(currentPosition);
          ImagePath newPath = new ImagePath(oldPath.getKey(), images.get(0).path, null);
          newPath.useOriginal = oldPath.useOriginal;
          adapter.setFaxAt(newPath, currentPosition);
          updateSizeMeter();
        }
        break;
      case 20:
        // After a camera retake only the meter is refreshed here.
        if (resultCode == Activity.RESULT_OK) {
          updateSizeMeter();
        }
        break;
    }
  }

  public void setNextClickListener(View.OnClickListener nextClickListener) {
    this.nextClickListener = nextClickListener;
  }

  void openImageSource(int position) {
    currentPosition = position;
    session.process(session.imageStore.get(position).getKey());
    // Source types other than 0 and 1 open nothing, though the position is still recorded and the
    // key is still passed to process.
    switch (sourceType) {
      case 0:
        Intent intent = new Intent(getContext(), AlbumSelectActivity.class);
        intent.putExtra("limit", 1);
        startActivityForResult(intent, 10);
        break;
      case 1:
        Intent cameraIntent = new Intent(getContext(), CameraActivity.class);
        cameraIntent.putExtra("takePhotoMode", 1);
        cameraIntent.putExtra("session_id", sessionId);
        cameraIntent.putExtra("retake_position", position);
        startActivityForResult(cameraIntent, 20);
        break;
    }
  }

  void openViewer(int position) {
    UUID key = session.imageStore.get(position).getKey();
    session.process(key);
    Intent intent = new Intent(getContext(), ImageViewerActivity.class);
    intent.putExtra("session_id", sessionId);
    intent.putExtra("image_key", key);
    startActivityForResult(intent, 5);
  }

  void removeImage(int position) {
    session.imageStore.remove(position);
  }

  void updateTitle(int current, int previewCount) {
    final Resources resources = getResources();
    String format = resources.getString(R.string.title_reviewing);
    String title = String.format(format, current, previewCount);
    toolbar.setTitle(title);
  }

  private RecyclerView.ItemDecoration createItemSpacing() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // 15 dp on each side and 25 dp above each card, converted to pixels with no bottom spacing; at
    // density 2.0 that gives 30, 50 and 30 px.
    int left = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
    int top = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
    int right = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
    int bottom = 0;
    return new SpacingItemDecoration(left, top, right, bottom);
  }

  final void updateSizeMeter() {
    // The byte sizes of all pages are summed and converted to megabytes, then the margin is added
    // and the result is rounded. For example, 20.4 MB becomes 20.5, rounds to 21 and shows as over
    // the 20 MB limit, while 19.5 MB becomes 19.6 and rounds to 20, which still counts as
    // available.
    double totalSize = 0;
    for (ImagePath path : session.imageStore) {
      totalSize += path.size;
    }
    // Total size in megabytes, padded by the margin factor before rounding.
    final double sizeOut = totalSize / (double) (1024 * 1024);
    int actualSize = (int) Math.round(sizeOut + sizeMarginFactor);
    LOG.debug("OnUpdateSizeMeter actualSize = {}", actualSize);
    // Any queued meter runnable is cancelled so that only the newest result is applied. The task
    // is posted rather than run, so the view work happens on the handler's thread even when the
    // call comes from a processing callback.
    handler.removeCallbacks(sizeUpdater);
    if (actualSize > maxSizeMb) {
      sizeUpdater = OverSizeMeterTask.create(this, actualSize);
    } else {
      sizeUpdater = AvailableSizeMeterTask.create(this, actualSize);
    }
    handler.post(sizeUpdater);
  }
}
