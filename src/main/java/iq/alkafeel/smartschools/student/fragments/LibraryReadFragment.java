/*
 * Shows one library document from the local database, with its title, description, image and a
 * list of its attached files. Each file row offers either a download or an open button, chosen by
 * asking DownloadManager about the download reference saved on that file. Downloads are saved to
 * the public Downloads folder as the file title plus ".pdf". The reference is written back to the
 * database so rows can be rebuilt after leaving the screen. One completion receiver is registered
 * on the activity when a download starts or a row shows one in progress; it redraws the list and
 * is unregistered in onDestroyView. onCreate must load the document before onCreateView reads it,
 * and both downloading and opening first check the storage permission.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.LibraryImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryFile;
import iq.alkafeel.smartschools.student.model.LibraryFile_Table;
import iq.alkafeel.smartschools.student.utils.FileProvider;
import iq.alkafeel.smartschools.utils.Tools;

import java.io.File;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class LibraryReadFragment extends Fragment implements FragmentsInterface {

    /**
     * Bundle key under which newInstance stores the document id that onCreate reads back.
     */
    private static final String PARAM_ID = "id";

    //components
    private BaseViewModel baseViewModel;
    /**
     * Loaded once in onCreate by id; onCreateView and init read it, and reInit shows its title as
     * the subtitle only when it is non-null.
     */
    private LibraryDocument document;

    private TextViewBold title;
    private TextView content;
    private LibraryImageView imageView;
    private RecyclerView list;

    /**
     * Rows whose document_id equals the document's id; the same list backs the adapter, so adapter
     * positions index into it.
     */
    private List<LibraryFile> files;
    private FilesListAdapter filesListAdapter;

    /**
     * Used both to enqueue downloads and to query the status of saved references, when a row binds
     * and when a completion broadcast arrives.
     */
    private DownloadManager downloadManager;
    private MainCallbacks mainCallbacks;
    /**
     * Created lazily by registerReceiver; while it is non-null, further registerReceiver calls
     * return at once, so at most one instance is created per view.
     */
    private BroadcastReceiver downloadReceiver;

    public LibraryReadFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments bundle rather than a field, so it survives when the system
     * re-creates the fragment through the empty constructor.
     */
    public static LibraryReadFragment newInstance(int id) {
        LibraryReadFragment fragment = new LibraryReadFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-scoped, so reInit reads the same menu items that other fragments of this
        // activity see.
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
        if (getArguments() != null) {
            int id = getArguments().getInt(PARAM_ID);

            document = SQLite.select().from(LibraryDocument.class).where(LibraryDocument_Table.id.eq(id)).querySingle();

        }
        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.st_fragment_library_read, container, false);

        imageView = v.findViewById(R.id.st_library_read_image);
        title = v.findViewById(R.id.st_library_read_title);
        content = v.findViewById(R.id.st_library_read_content);

        list = v.findViewById(R.id.st_library_read_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // With nested scrolling off, the list moves with its enclosing scroll container instead of
        // scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(list, false);

        // Needs document to be non-null, so this relies on onCreate having found the row.
        files = SQLite.select().from(LibraryFile.class).where(LibraryFile_Table.document_id.eq(document.getId())).queryList();
        filesListAdapter = new FilesListAdapter(getContext(),files);
        list.setAdapter(filesListAdapter);

        init();

        return v;
    }

    /**
     * On each ACTION_DOWNLOAD_COMPLETE broadcast it looks up that download's status. When the
     * status is successful or failed, it redraws the whole list, and each row's setData then
     * queries its own status again.
     */
    private void registerReceiver() {
        if (downloadReceiver != null)
            return;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // -1 stands in when the extra is absent.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    final DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            filesListAdapter.notifyDataSetChanged();

                        } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                            filesListAdapter.notifyDataSetChanged();

                        }
                    }
                    c.close();
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the host activity rather than the fragment's context, which is why
        // onDestroyView unregisters it from getActivity().
        if (getActivity()!=null)
            getActivity().registerReceiver(downloadReceiver, filter);
    }

    private void requestPermission() {
        // Request code 12 is not checked in onRequestPermissionsResult. A grant triggers nothing
        // on its own, so the user must tap the button again to start the action.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // An empty result array comes from an interrupted request and is treated the same as a
        // denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Tools.toast(getContext(), "يجب السماح للتطبيق بالوصول لملفات الجهاز");
        }

    }

    /**
     * lacksStoragePermission returns true when the permission is missing, so the request goes out
     * only in that case.
     */
    private void tryDownloadFile(LibraryFile file) {
        if (lacksStoragePermission()) {
            requestPermission();
        } else {
            downloadFile(file);
        }

    }

    /**
     * When online, this queues a DownloadManager request for the file's URL and saves the returned
     * id on the file. It then redraws that row, which now reads a pending or running status, and
     * makes sure the completion receiver exists. Exceptions from the request, such as the
     * IllegalArgumentException that DownloadManager.Request throws for a non-http(s) URI, are
     * logged and passed to Tools.logCrash.
     */
    private void downloadFile(LibraryFile file) {
        if (Tools.isNetworkOnline(getContext())) {
            try {
                Uri uri = Uri.parse(file.getFileUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // openFile rebuilds this exact path from the title, so the two names must stay in
                // step.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getTitle() + ".pdf");
                request.setAllowedOverRoaming(false);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Checked after the request is built; when it is null, nothing is queued and the
                // row keeps its old state.
                if (downloadManager == null)
                    return;
                long reference = downloadManager.enqueue(request);
                file.setDownloadReference(reference);
                // Persisting the reference lets setData find the download again after the screen
                // is re-created.
                file.update();
                // getPosition finds the file in the adapter's list, which is the same list the row
                // was bound from.
                filesListAdapter.notifyItemChanged(filesListAdapter.getPosition(file));
                registerReceiver();

            } catch (Exception e) {
                e.printStackTrace();
                Tools.logCrash(e);
            }
        } else {
            Tools.toast(getContext(), "لا يوجد اتصال بشبكة الانترنت!");
        }
    }

    /**
     * Opens the downloaded PDF through a content URI in an app chooser. If the expected file is
     * gone, it clears the reference and downloads the file again, and a toast tells the user.
     */
    private void openFile(LibraryFile file) {
        if (lacksStoragePermission()) {
            requestPermission();
        } else {
            File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" + file.getTitle() + ".pdf");
            if (dest.exists()) {
                Uri u = FileProvider.getUriForFile(getContext(), "iq.alkafeel.smartschools.sampleschool.provider", dest);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(u, "application/pdf");
                // The read grant lets the chosen viewer read the content URI, and NO_HISTORY keeps
                // that viewer out of the back stack once the user leaves it.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent chooser = Intent.createChooser(i, "فتح ملف بواسطة");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Tools.toast(getContext(), "لا يوجد برنامج قادر على فتح الملف");
                }
            } else {
                // The file has gone missing, so the reference is reset to 0 before the new download
                // is queued; downloadFile then stores the new id, and the row follows that
                // download.
                file.setDownloadReference(0L);
                file.save();
                // Permission was just confirmed in this branch, so this goes straight to
                // downloadFile.
                tryDownloadFile(file);
                // Redraws the row: it shows the in-progress state if the enqueue succeeded, or the
                // download button if the reference stayed at 0.
                int position = filesListAdapter.getPosition(file);
                filesListAdapter.notifyItemChanged(position);
                Tools.toast(getContext(), "الملف غير موجود, جاري تحميل الملف");
            }
        }

    }

    /**
     * Fills the header from the document; the library icon serves as both the placeholder and the
     * error image.
     */
    private void init() {
        title.setText(document.getTitle());
        content.setText(document.getDescription());
        Tools.loadImage(getContext(), document.getImageUrl(), imageView, R.drawable.ic_nav_library, R.drawable.ic_nav_library, null);
    }

    // true when the storage permission is not granted yet
    private boolean lacksStoragePermission() {
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must provide MainCallbacks, because reInit drives the app bar through
        // it.
        if (!(context instanceof MainCallbacks))
            throw new RuntimeException(context.toString()
                    + " must implement MainCallbacks");

        mainCallbacks = (MainCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mainCallbacks cleared, reInit does nothing between detach and the next attach.
        mainCallbacks = null;
        if (downloadReceiver != null)
            downloadReceiver.clearAbortBroadcast();
    }

    /**
     * The receiver redraws this view's adapter, so it is tied to the view's life. Clearing the
     * field lets the next view register a fresh receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity()!=null)
            if (downloadReceiver != null) {
                getActivity().unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }

    }

    /**
     * Sets the app bar title to the library menu item's name when that item exists. The subtitle
     * is hidden first, then shown with the document title when a document is loaded.
     */
    @Override
    public void reInit() {
        if (getContext()!=null)
            if (mainCallbacks != null) {
                if (baseViewModel.getSparseMenuItems().get(MenuItem.LIBRARY) != null)
                    mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.LIBRARY).getName());
                mainCallbacks.getAppBarManager().hideSubTitle();
                if (document != null) {
                    mainCallbacks.getAppBarManager().setSubTitleText(document.getTitle());
                    mainCallbacks.getAppBarManager().showSubTitle();
                }
            }
    }

    /**
     * An inner class, so its holders can use the fragment's downloadManager, tryDownloadFile and
     * openFile directly.
     */
    class FilesListAdapter extends RecyclerArrayAdapter<LibraryFile> {
        LayoutInflater layoutInflater;

        public FilesListAdapter(final Context context, List<LibraryFile> list) {
            super(context, list);
            layoutInflater = LayoutInflater.from(context);
        }


        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(layoutInflater.inflate(R.layout.st_list_library_doc_item, parent, false));
        }

        class Holder extends BaseViewHolder<LibraryFile> {

            FancyButton button;
            TextViewBold textViewBold;

            public Holder(View view) {
                super(view);

                button = view.findViewById(R.id.st_library_btn_download);
                textViewBold = view.findViewById(R.id.st_library_doc_item_name);

            }

            @Override
            public void setData(final LibraryFile file) {
                super.setData(file);

                textViewBold.setText(file.getTitle());
                // A reference of 0 or less means nothing is queued; openFile's reset stores 0.
                if (file.getDownloadReference() > 0) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(file.getDownloadReference());

                    Cursor cursor = downloadManager.query(query);

                    // Stays 0 when DownloadManager has no row for the reference. 0 matches none of
                    // the status constants below, so such a row falls through to the download
                    // button.
                    int status = 0;
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    }
                    cursor.close();

                    Log.e("status ", status + "  " + file.getDownloadReference() + " ");
                    // Pending, running and paused all show the same in-progress state.
                    if (status == DownloadManager.STATUS_RUNNING ||
                            status == DownloadManager.STATUS_PAUSED ||
                            status == DownloadManager.STATUS_PENDING) {
                         setButtonState(file,2);
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                         // set open button
                        setButtonState(file,3);
                    } else {
                         // set download button
                        setButtonState(file,1);
                    }
                } else {
                    // set download button
                    setButtonState(file, 1);
                }
            }

            /**
             * State 1 is download, 2 is in progress, 3 is open. State 2 removes the click handler
             * and registers the receiver, so a row rebound while its download is still running is
             * refreshed when the download ends.
             */
            private void setButtonState(final LibraryFile file, int state) {
                switch (state) {
                    case 1:
                        button.setText("تحميل");
                        button.setIconResource(R.drawable.st_ic_download);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Skips clicks that arrive after the fragment has left its
                                // activity, when there would be no context to download with.
                                if (getContext() != null && !LibraryReadFragment.this.isDetached())
                                    tryDownloadFile(file);
                            }
                        });
                        button.setEnabled(true);
                        break;
                    case 2:
                        button.setText("جار التحميل");
                        button.getIconImageObject().setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        button.setOnClickListener(null);
                        registerReceiver();
                        break;
                    case 3:
                        button.setText("فتح");
                        button.setIconResource(R.drawable.st_ic_file);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getContext() != null && !LibraryReadFragment.this.isDetached()){
                                    openFile(file);
                                }
                            }
                        });
                        button.setEnabled(true);
                        break;
                }
            }
        }
    }
}
