/*
 * Lists the faxes of the folders given in the "folders_id" argument and runs actions on them. A
 * loader started in onCreate queries the fax database for those folders and maps each FaxFile into
 * a FaxItem with a contact name, a parsed number and a formatted date. It hands the resulting
 * cursor to a FaxAdapter built in onCreateView. Swipe-to-refresh requests a sync, and the spinner
 * stops on a local sync-completed broadcast. Delete, forward and download act on the adapter's
 * selected faxes, while opening one fax shows a cached PDF or downloads it into the cache first.
 */
package com.elromex.starfax.ui.faxlist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.widget.RecyclerViewWithPlaceholder;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starcommon.utils.PermissionUtils;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxService.FaxFileFormat;
import com.elromex.starfax.util.FaxDownloader;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.loader.CursorResultLoader;
import com.elromex.starfax.loader.LoaderResult;
import com.elromex.starfax.loader.MappingCursor;
import com.elromex.starfax.loader.PrefetchCursor;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.syncadapters.FaxesSyncAdapter;
import com.elromex.starfax.ui.faxlist.holder.FaxItem;
import com.elromex.starfax.ui.sendfax.ForwardFaxActivity;
import com.elromex.starfax.ui.widget.ContentNotifier;
import com.elromex.starfax.ui.widget.ProgressDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaxListFragment extends android.support.v4.app.Fragment implements SelectionModeListener {

    static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(FaxListFragment.class);
    /**
     * Registered in onStart and unregistered in onStop. Any sync-completed broadcast received in
     * between stops the spinner, and nothing else is read from the intent.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            logger.info("sync Activity observer isRefreshing = {}", refreshLayout.isRefreshing());
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    private SwipeRefreshLayout refreshLayout;
    private TitleListener titleListener;
    private CountListener countListener;
    private FaxAdapter adapter;
    /**
     * Set in onCreateView; the loader's query reads this field, so it depends on loading starting
     * only after the view was created.
     */
    private int[] folderIds;
    private DownloadListener downloadListener;
    /**
     * One Toast reused by showToast.
     */
    private Toast toast;
    /**
     * The fax being fetched to open, disposed when the fragment is destroyed.
     */
    private io.reactivex.disposables.Disposable download;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initFaxesLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_base_fax, container, false);

        // The fragment must be created with arguments holding a "folders_id" int array.
        folderIds = getArguments().getIntArray("folders_id");

        adapter = new FaxAdapter(getContext());
        // Mode 0 is set before setAdapter, so the adapter attaches with the two-column grid and
        // card holders.
        adapter.setNavigationMode(0);
        // Passes on any title listener set before the view existed; later ones go through
        // setTitleListener.
        adapter.setTitleListener(titleListener);
        adapter.setItemListener(PositionCallback.create(this));
        // The adapter calls notifyDataSetChanged on each new cursor and each selection mode
        // switch, and every such change reports the new row count to the count listener.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (countListener != null) {
                    countListener.onCountChanged(adapter.getItemCount());
                }
            }
        });

        final RecyclerViewWithPlaceholder recyclerView = (RecyclerViewWithPlaceholder) view.findViewById(R.id.recyclerView);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Lets the pool for view type 0, the only type this adapter returns, hold eight holders,
        // as many as the warm-up below creates.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,8);
        recyclerView.addItemDecoration(createItemDecoration());

        TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
        recyclerView.setEmptyView(emptyView);
        // A folder list containing -1 gets the received-faxes empty text; any other list gets the
        // sent-faxes text.
        if(org.apache.commons.lang3.ArrayUtils.contains(folderIds, -1)) {
            emptyView.setText(getString(R.string.msg_no_faxes_received));
        }else{
            emptyView.setText(getString(R.string.msg_no_faxes_sent));
        }

        // Eight card holders are created off the main thread and placed in the recycled pool when
        // done, so the first rows can reuse them instead of inflating each card on first bind.
        new AsyncTask<Void, Void,List<RecyclerView.ViewHolder>>(){

            @Override
            protected List<RecyclerView.ViewHolder> doInBackground(Void... params) {
                List<RecyclerView.ViewHolder> holders = new ArrayList<>();
                for(int i = 0; i < 8; i++){
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, 0);
                    holders.add(holder);
                }
                return holders;
            }

            @Override
            protected void onPostExecute(List<RecyclerView.ViewHolder> viewHolders) {
                for(RecyclerView.ViewHolder holder : viewHolders) {
                    recyclerView.getRecycledViewPool().putRecycledView(holder);
                }
            }
        }.execute();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refresh_spinner);
        refreshLayout.setOnRefreshListener(RefreshListener.create(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(syncReceiver, new IntentFilter("com.elromex.starfax.syncadapters.ACTION_FAXES_SYNC_COMPLETED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
    }

    /**
     * Disposing the last download stops its callbacks from reaching the dialog or this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (download != null) {
            download.dispose();
        }
    }

    /**
     * Each selected fax is removed from the local database first, then moved to folder -4 on the
     * server in the background. A server failure is only logged, and the local row stays deleted.
     * Returns false with a toast when nothing is selected; otherwise returns true as soon as the
     * moves are started, not when they finish.
     */
    public boolean deleteSelectedFaxes(){
        List<FaxFile> models = adapter.getSelectedFaxes();
        if (models.isEmpty()) {
            showToast(R.string.msg_no_fax_selected);
            return false;
        }else{
            FaxApi fs = FaxApi.getInstance(getContext());
            FaxDatabase faxDatabase = new FaxDatabase(getContext());
            Settings settings = new SettingsManager(getContext()).loadSettings();
            Integer userId = settings.getUserID();
            for(FaxFile model : models){
                faxDatabase.deleteFile(model.getId(),model.getFolderId());
                fs.moveFax(-4, model.getId(), model.getFolderId(), userId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> logger.info("Fax moved to trash"), error -> logger.error("Failed to move fax to trash\n", error));
            }
            return true;
        }
    }

    /**
     * The selection goes to ForwardFaxActivity as one ArrayList extra, which resolves to the
     * Serializable overload of putExtra; request code 11 is matched in onActivityResult.
     */
    public boolean forwardSelectedFaxes(){
        List<FaxFile> models = adapter.getSelectedFaxes();
        if (models.isEmpty()) {
            showToast(R.string.msg_no_fax_selected);
            return false;
        }else{
            Intent forwardIntent = new Intent(getContext(), ForwardFaxActivity.class);
            forwardIntent.putExtra("fax_file_list", (ArrayList) models);
            startActivityForResult(forwardIntent, 11);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful return from the forward screen notifies a content change for this
        // view; cancelled or other results do nothing.
        if((requestCode == 11) && (resultCode == Activity.RESULT_OK)){
            new ContentNotifier(getContext()).notifyChanged(getView());
        }
    }

    /**
     * Setting a listener starts the download flow at once: either a storage permission request or,
     * when the permission is already granted, a download of the selected faxes.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        requestStoragePermission();
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        adapter.setSelectionMode(selectionMode);
    }

    /**
     * May run before or after onCreateView: the listener is stored for an adapter created later
     * and also passed to an existing adapter.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
        if (adapter != null) {
            adapter.setTitleListener(this.titleListener);
        }
    }

    /**
     * An existing adapter's current count is reported right away, so a listener set after loading
     * still gets a value.
     */
    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
        if (this.countListener != null && adapter != null) {
            this.countListener.onCountChanged(adapter.getItemCount());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant, requestStoragePermission runs again, finds nothing ungranted this time
        // and goes on to download the selection; a denial shows a toast and downloads nothing.
        if (requestCode == 12) {
            if (PermissionUtils.allGranted(grantResults)) {
                requestStoragePermission();
            } else {
                Toast.makeText(getContext(),
                        "Can't save downloaded fax, requires permissions rejected",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    final void verifyAccount() {
        // When requestSync returns false no account was found, so the spinner is stopped here
        // rather than left for the sync receiver.
        if (!FaxesSyncAdapter.requestSync(getContext(), FaxesSyncAdapter.FAXES)) {
            refreshLayout.setRefreshing(false);
            logger.error("Failed to refresh activity, can't find account");
        }
    }

    private void initFaxesLoader() {
        logger.info("initFaxesLoader");
        // Loader id 1. onLoadFinished and onLoaderReset use adapter, which exists only once
        // onCreateView has run.
        getLoaderManager().initLoader(1, null, new android.support.v4.app.LoaderManager.LoaderCallbacks<LoaderResult<IterableCursor<FaxItem>>>(){
            @Override
            public android.support.v4.content.Loader<LoaderResult<IterableCursor<FaxItem>>> onCreateLoader(
                    int id, Bundle args) {
                logger.info("onCreateLoader, id: {}, args: {}", id, args);
                // Folder id -1 decides whether names and numbers come from the sender or the
                // recipient. Read from the arguments: this runs in onCreate, before onCreateView sets folderIds.
                final boolean received = org.apache.commons.lang3.ArrayUtils.contains(getArguments().getIntArray("folders_id"), -1);
                return new CursorResultLoader<FaxItem>(getContext()) {

                    @Override
                    protected IterableCursor<FaxItem> query(CancellationSignal signal) {
                        logger.info("CursorWrapperLoader<FaxModel> loadDataInBackground");
                        FaxDatabase faxDatabase = new FaxDatabase(getContext());

                        IterableCursor<FaxFile> cursor = faxDatabase.queryByFolderIds(folderIds);

                        // The initializer creates the parser, the contacts database and the date
                        // formatter once per mapped cursor, and map reuses them for every row.
                        MappingCursor<FaxFile, FaxItem> mapped = new MappingCursor<FaxFile, FaxItem>(cursor) {

                            private final DialPlanParser dialPlanParser;
                            private final ContactsDatabase contactsDatabase;
                            private final org.apache.commons.lang3.time.FastDateFormat dateFormatter;

                            {
                                dialPlanParser = DialPlanProvider.get(getContext());
                                contactsDatabase = new ContactsDatabase(getContext());
                                // Dates come out as month/day/year, a comma, then 24-hour time
                                // with seconds.
                                dateFormatter = org.apache.commons.lang3.time.FastDateFormat.getInstance("MM/dd/yyyy, HH:mm:ss");
                            }

                            @Override
                            protected FaxItem map(FaxFile fm) {
                                logger.info("transform, thread: {}", Thread.currentThread().getName());
                                Integer contactId;
                                String faxDid;

                                if (received) {
                                    contactId = fm.getFromUsersID();
                                    faxDid = fm.getFromDid();
                                } else {
                                    contactId = fm.getToUsersID();
                                    faxDid = fm.getToDid();
                                }

                                String username = null;
                                // A missing contact id or DID leaves the name or number null
                                // instead of failing; the parser gets the DID with both boolean
                                // arguments false, and only its number is kept.
                                if (contactId != null) {
                                    username = LogExporter.getUserDisplayName(contactsDatabase.getUserById(contactId));
                                }

                                String faxNumber = null;
                                if (faxDid != null) {
                                    faxNumber = dialPlanParser.parse(faxDid, false, false).getNumber();
                                }

                                FaxItem item = new FaxItem();
                                item.file = fm;
                                item.username = username;
                                item.faxNumber = faxNumber;
                                item.faxDate = dateFormatter.format(fm.getTime());
                                return item;
                            }
                        };

                        // Prefetch size 20; waitForPrefetch is called before the cursor is
                        // returned, so that wait is part of the load.
                        PrefetchCursor<FaxItem> prefetchCursor = new PrefetchCursor<>(mapped);
                        prefetchCursor.setPrefetchSize(20);
                        prefetchCursor.waitForPrefetch();
                        logger.info("CursorWrapperLoader<FaxModel> loadDataInBackground finish");
                        return prefetchCursor;
                    }
                };
            }

            @Override
            public void onLoadFinished(android.support.v4.content.Loader<LoaderResult<IterableCursor<FaxItem>>> loader, LoaderResult<IterableCursor<FaxItem>> result) {
                // An error is logged, but the result's data, if any, is still applied; a result
                // with null data leaves the adapter's previous cursor in place.
                if (result.error != null) {
                    logger.error("onLoadFinished, result.error\n", result.error);
                }
                if (result.data != null) {
                    logger.info("onLoadFinished, result.data: {}", result.data);
                    adapter.setFaxes(result.data);
                }
            }

            @Override
            public void onLoaderReset(android.support.v4.content.Loader<LoaderResult<IterableCursor<FaxItem>>> loader) {
                logger.info("onLoaderReset");
                // A null cursor shows zero rows and clears the selection.
                adapter.setFaxes(null);
            }
        });
    }

    private void showToast(int stringId) {
        // Reusing one Toast means a new message replaces the text of the existing toast instead of
        // creating another toast object.
        if (toast == null) {
            toast = Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringId);
        }
        toast.show();
    }

    /**
     * The cache name joins the from-DID, time and id with underscores: DID 100, time T and id 42
     * give "100_T_42.pdf". A fax downloaded once is therefore opened from the cache on later taps.
     * index is a cursor position from the adapter.
     */
    void openFax(int index) {
        IterableCursor<FaxItem> cursor = adapter.getFaxes();
        FaxItem item = cursor.get(index);
        FaxFile file = item.file;
        String[] data = new String[]{
                file.getFromDid(),
                file.getTime().toString(),
                file.getId().toString()
        };
        String fileName = org.apache.commons.lang3.StringUtils.join(data, "_")
                + ".pdf";

        File cache = getContext().getCacheDir();
        File faxes = new File(cache, "faxes");
        // mkdir returns true only when it creates the directory, so isDirectory covers an existing
        // one; any other outcome is logged and the fax is not opened.
        if (faxes.mkdir() || faxes.isDirectory()) {
            File faxFile = new File(faxes, fileName);
            if (faxFile.exists()) {
                openPdf(faxFile);
            } else {
                downloadFax(file, faxFile);
            }
        } else {
            logger.error("Can't create directory: '{}'", faxes.getAbsoluteFile());
        }
    }

    private void openPdf(File file) {
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider authority.
        Uri uri = FileProvider.getUriForFile(getContext(),
                "com.elromex.starfax.FileProvider", file);

        logger.debug("uriPath = {}", uri);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "application/pdf");
        view.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PermissionUtils.grantUriPermissionToAll(getContext(), view, uri);

        try {

            getContext().startActivity(view);

        } catch (ActivityNotFoundException e) {

            // With no app able to view a PDF, a toast is shown instead.
            Toast.makeText(getContext(),
                    R.string.msg_no_pdf_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void requestStoragePermission() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        String[] ungranted = PermissionUtils.getUngrantedPermissions(getContext(), permissions);
        if (ungranted.length > 0) {
            // Request code 12 ties this request to onRequestPermissionsResult.
            PermissionUtils.requestPermissions(this, ungranted, 12);
        } else {
            downloadSelectedFaxes();
        }
    }

    /**
     * An empty selection only shows a toast, and the listener is not called. Otherwise every
     * selected fax is passed to FaxDownloader with the user id, followed by one toast and one
     * listener call that do not wait for the downloads.
     */
    private void downloadSelectedFaxes()
    {
        List<FaxFile> models = adapter.getSelectedFaxes();
        if (models.isEmpty()) {
            showToast(R.string.msg_no_fax_selected);
        } else {
            Settings user = new SettingsManager(getContext()).loadSettings();
            Integer userId = user.getUserID();

            for(int i = 0; i < models.size(); i++){
                FaxFile model = models.get(i);
                FaxDownloader.download(getContext(), userId, model);
            }
            showToast(R.string.msg_downloading);
            if (downloadListener != null) {
                downloadListener.onDownload();
            }
        }
    }

    /**
     * A cancellable progress dialog is shown while the PDF is fetched on the io scheduler. The
     * result is delivered on the main thread to onFaxDownloaded or onFaxDownloadFailed, and both
     * of them dismiss the dialog.
     */
    private void downloadFax(FaxFile item, File file)
    {
        ProgressDialog progressDialog = createProgressDialog();
        progressDialog.show();

        Settings user = new SettingsManager(getContext()).loadSettings();
        Integer userId = user.getUserID();
        io.reactivex.disposables.Disposable subscription = FaxApi.getInstance(getContext())
                .downloadFaxFile(userId, item.getId(), FaxFileFormat.PDF)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(DownloadSuccessConsumer.create(this, file, progressDialog),
                        DownloadErrorConsumer.create(this, progressDialog));

        // Cancelling the dialog disposes this subscription; the field keeps only the latest
        // subscription for onDestroy, replacing any earlier one.
        progressDialog.setOnCancelListener(DialogCancelListener.create(subscription));
        download = subscription;
    }

    // Writes the downloaded PDF into the cache file and opens it
    void onFaxDownloaded(File file, ProgressDialog progressDialog, byte[] bytes) {
        // The PDF is opened only if the whole write succeeds. On IOException the error is logged
        // and nothing opens, while the dialog is dismissed in both cases.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes);
            openPdf(file);
        } catch (IOException e) {
            logger.error("Failed to save file\n", e);
        }
        progressDialog.dismiss();
    }

    void onFaxDownloadFailed(ProgressDialog progressDialog, Throwable error) {
        progressDialog.dismiss();
        logger.error("Failed to download fax file\n", error);
        Toast.makeText(getContext(), R.string.msg_unable_download_file, Toast.LENGTH_SHORT).show();
    }

    // Stops the running download when the progress dialog is cancelled
    static void cancelDownload(io.reactivex.disposables.Disposable subscription, DialogInterface dialog) {
        subscription.dispose();
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        String msg = getContext().getResources().getString(R.string.msg_loading);
        progressDialog.setMessage(msg);
        // Back can cancel the dialog, but touching outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(ProgressDrawableFactory.create(getContext()));
        return progressDialog;
    }

    private RecyclerView.ItemDecoration createItemDecoration()
    {
        // Converts dp spacing to pixels with truncation: at density 2.0 the cards get 10px sides,
        // a 20px top, a 0px bottom and 120px below the last row.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
        int last = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
        return new FaxSpacingDecoration(left, top, right, bottom, last);
    }

    /**
     * Called once per download request, after the selected faxes have been handed to
     * FaxDownloader.
     */
    public interface DownloadListener {

        void onDownload();
    }

    /**
     * Receives the adapter's row count whenever its data set changes, and once when the listener
     * is set after the adapter exists.
     */
    public interface CountListener {

        void onCountChanged(int count);
    }
}
