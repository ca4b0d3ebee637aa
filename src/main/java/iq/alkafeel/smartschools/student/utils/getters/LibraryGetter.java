/*
 * Fetches one page of library documents for a category in the background and stores them with
 * their files and category links. parse builds LibraryDocument objects from the JSON. Each
 * document's files are updated in place when already stored and batched for saving otherwise. A
 * category–document link row is queued only when none exists yet. The three batches run after the
 * loop in a fixed order: documents, then files, then links.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.LibraryCat_LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryCat_LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryFile;
import iq.alkafeel.smartschools.student.model.LibraryFile_Table;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryGetter extends AsyncTask<Void, Void, List<LibraryDocument>> {


    private String code;
    private int count ;
    private int lastId;
    private int catId;

    public LibraryGetter(String code, int catId, int lastId, int count){
        this.code = code;
        this.catId = catId;
        this.lastId = lastId;
        this.count = count;
    }

    @Override
    protected List<LibraryDocument> doInBackground(Void... voids) {


        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("last_id", String.valueOf(lastId));
        params.put("cat_id", String.valueOf(catId));
        params.put("count", String.valueOf(count));

        String response = RequestHandler.request("https://school-portal.example/mobile//books/get", params);

        if (response==null) return null;

        try {

            JSONArray data = new JSONArray(response);
            return parse(data, catId);


        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }



    /**
     * A JSONException anywhere skips all three batches but still returns the documents parsed so
     * far. File updates already issued inside the loop are not undone.
     */
    public static List<LibraryDocument> parse (JSONArray data, int catId){
        List<LibraryDocument> documents = new ArrayList<>();

        FastStoreModelTransaction.Builder<LibraryDocument> documentsBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(LibraryDocument.class));
        FastStoreModelTransaction.Builder<LibraryFile> linksFileBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(LibraryFile.class));
        FastStoreModelTransaction.Builder<LibraryCat_LibraryDocument> linkBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(LibraryCat_LibraryDocument.class));
        DatabaseDefinition databaseDefinition = FlowManager.getDatabase(StudentDB.class);

        try {



            for (int i=0;i<data.length();i++){
                JSONObject documentJSON = data.getJSONObject(i);

                int id = documentJSON.getInt("id");
                String title = documentJSON.getString("title");
                String coverUrl = documentJSON.getString("image");
                String description = documentJSON.getString("description");
                long date = documentJSON.getLong("date");
                // Every document object must carry a "files" array; a missing one throws and ends
                // parsing.
                JSONArray linksJSON = documentJSON.getJSONArray("files");


                LibraryDocument libraryDocument = new LibraryDocument(id, title, description, coverUrl, date);

                documents.add(libraryDocument);
                documentsBuilder.add(libraryDocument);

                for (int j=0 ; j<linksJSON.length();j++){

                    JSONObject linkJSON = linksJSON.getJSONObject(j);
                    int fId = linkJSON.getInt("id");
                    String fTitle = linkJSON.getString("title");
                    String fUrl = linkJSON.getString("file");

                    // The 0L is passed only for files being created; the update branch writes only
                    // title and URL and leaves the stored row's other columns as they are.
                    LibraryFile libraryFile = new LibraryFile(fId, fTitle, fUrl,libraryDocument, 0L);

                    // Existing files are updated at once with a direct SQL update, while new files
                    // wait in the batch until after the loop.
                    if (libraryFile.exists()) {
                        SQLite.update(LibraryFile.class)
                                .set(LibraryFile_Table.title.eq(fTitle), LibraryFile_Table.fileUrl.eq(fUrl))
                                .where(LibraryFile_Table.id.eq(fId))
                                .execute();
                    }else{
                        linksFileBuilder.add(libraryFile);
                    }
                }
                // The link lookup reads the database before any batch has run, so it sees only
                // links stored by earlier calls.
                LibraryCat_LibraryDocument cld = SQLite.select().from(LibraryCat_LibraryDocument.class)
                        .where(LibraryCat_LibraryDocument_Table.libraryDocument_id.eq(id))
                        .and(LibraryCat_LibraryDocument_Table.libraryCat_id.eq(catId))
                        .querySingle();

                if (cld==null) {
                    LibraryCat_LibraryDocument cld_new = new LibraryCat_LibraryDocument();
                    // The category is referenced by id alone; the link row needs only the key.
                    cld_new.setLibraryCat(new LibraryCat(catId));
                    cld_new.setLibraryDocument(libraryDocument);
                    linkBuilder.add(cld_new);
                }
            }
            // Documents are saved before files and links, so the rows those two refer to are
            // written first.
            documentsBuilder.build().execute(databaseDefinition.getWritableDatabase());
            linksFileBuilder.build().execute(databaseDefinition.getWritableDatabase());
            linkBuilder.build().execute(databaseDefinition.getWritableDatabase());

        }catch (JSONException e){ e.printStackTrace(); }

        return documents;
    }


}
