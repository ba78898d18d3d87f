/*
 * Loads a comma-separated text file picked through the system document picker and indexes its data
 * rows in a HashMap keyed by their first field. It looks up the key typed into the search box and
 * lists the matching row's fields beside the header names in a ListView. New rows entered in the
 * add dialog are appended to the same document, which is then read again. The document URI is kept
 * in the "MyData" preferences so the file reloads on the next launch. Demo limits apply: 20
 * records loaded, five lookups before the app closes, and five add dialogs.
 */
package com.nortevex.au.lookup;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * addTexts is the DialogListener callback; it appends the entered values to the open file as a new
 * row.
 */
public class MainActivity extends AppCompatActivity implements Dialog.DialogListener {

    /**
     * Sentinel returned by loadLastusedFile when no file URI has been stored; onCreate compares
     * against it to decide whether to show the arrow.
     */
    public static final String Default = "No Data";
    private EditText msearch_EditText;
    private ListView mdatadisplay_ListView;
    private ImageView marrow;
    /**
     * Split from the first line of the file; a non-null value is also what the add-entry menu item
     * requires before opening the dialog.
     */
    private String[] mheaders;
    private String[] mMatched_values;
    /**
     * Copy of the matched row sized to the header count, so the adapter can index both arrays with
     * the same position.
     */
    private String[] mresized_Matched_values;
    private Button mselectFile_Button;
    /**
     * Built anew on each read; rows sharing a first field overwrite one another, so the later row
     * wins.
     */
    private HashMap<String, String[]> mhash;
    private static final int READ_REQUEST_CODE = 42;
    private ObjectAnimator downIt;
    private Button mclear_Button;
    /**
     * Document currently in use; readFromDeviceStorage and onActivityResult set it, and addTexts
     * and autoRefresh write to and reread it.
     */
    private Uri uri = null;
    /**
     * Reused for every add dialog; the "HEADERS" entry is overwritten on each openDialog call.
     */
    private Bundle args = new Bundle();
    //DEMO APP
    int counter = 0;
    /**
     * Counts openDialog calls, and the field above counts lookups; both are saved and restored
     * with the instance state, so rotation does not reset the demo limits.
     */
    int counter_add_product = 0;

    //Permission Variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although only the read permission is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.barcodes_actionbar);
        msearch_EditText = findViewById(R.id.search_EditText);
        mdatadisplay_ListView = findViewById(R.id.datadisplay_ListView);
        marrow = findViewById(R.id.arrow_imageView);
        mselectFile_Button = findViewById(R.id.selectFile);
        mclear_Button = findViewById(R.id.clearButton);
        msearch_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // loadLastusedFile fills mhash and mheaders from the saved document right away, so a
        // search can work before any file is picked in this session.
        verifyStoragePermissions(this);
        loadLastusedFile();
        msearch_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Done, Search and Next actions, plus Enter or Search key events, start a
                    // lookup with the whole field text; returning false lets the default handling
                    // of the action run as well.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                        fillData(v.getText().toString());
                    }
                } catch (Exception e) {
                    Log.e("MYAPP", "exception: " + e.toString());
                }
                return false;
            }
        });
        // Restores the values written by onSaveInstanceState under the same keys; the restored map
        // replaces the one loadLastusedFile just built, and the list is rebuilt only if a match
        // was on screen.
        if (savedInstanceState != null) {
            marrow.setVisibility(savedInstanceState.getInt("arrow_visibility"));
            mhash = (HashMap<String, String[]>) savedInstanceState.getSerializable("hashmap_products");
            mselectFile_Button.setText(savedInstanceState.getString("SelectFile_button"));
            mheaders = savedInstanceState.getStringArray("Headers");
            mMatched_values = savedInstanceState.getStringArray("Matched_Values");
            mresized_Matched_values = savedInstanceState.getStringArray("Resized_Matched_values");
            if (mMatched_values != null) {
                CustomAdapter customAdapter = new CustomAdapter(mheaders, mresized_Matched_values);
                mdatadisplay_ListView.setAdapter(customAdapter);
            }
            //For Demo app
            counter = savedInstanceState.getInt("Counter");
            counter_add_product = savedInstanceState.getInt("Counter_Addproduct");
        }

        // Shown on every creation, rotation included; the instructions dialog appears only until
        // its OK button stores false.
        showDialogDemo();

        SharedPreferences sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("Instructions_key", true)) {
            showDialogInstructions();
        }

        // This second call reads the document again and repeats its toast; Default comes back only
        // when no filename was ever stored, and then the arrow is shown and animated.
        if (loadLastusedFile().equals(Default)) {
            marrow.setVisibility(View.VISIBLE);
            pointingArrow();
        }
    }

    public void showDialogDemo()
    {
        // Not cancelable, so only the OK button dismisses it.
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage("Please note that this is a DEMO APPLICATION and the app will close after first 5 scans.")
                .setTitle("Warning")
                .setIcon(R.drawable.warning_yellow)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        a_builder.show();
    }


    public void showDialogInstructions()
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage("Please check out the instructions from the options menu before you start using the app.")
                .setTitle("Advice :")
                .setIcon(R.drawable.instruction_icon)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing false here stops onCreate from showing this advice on later
                        // launches.
                        SharedPreferences sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("Instructions_key", false);
                        editor.apply();
                        dialog.cancel();
                    }
                });
        a_builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("arrow_visibility",marrow.getVisibility());
        // A HashMap of String arrays is Serializable, so the whole index survives recreation
        // without rereading the file.
        outState.putSerializable("hashmap_products",mhash);
        outState.putString("SelectFile_button",mselectFile_Button.getText().toString());
        outState.putStringArray("Headers",mheaders);
        outState.putStringArray("Matched_Values",mMatched_values);
        outState.putStringArray("Resized_Matched_values",mresized_Matched_values);
        outState.putInt("Counter",counter);
        outState.putInt("Counter_Addproduct",counter_add_product);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Stores the URI as a string under "filename"; loadLastusedFile parses it back with Uri.parse.
     */
    public void savedata(Uri uri) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("filename", uri.toString());
        editor.apply();
    }

    /**
     * Returns the stored URI string, or Default. When a file is stored, it toasts the display name
     * and reloads it; IOException is only printed, so the caller still receives the string.
     */
    public String loadLastusedFile() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);
        String last_file = sharedPreferences.getString("filename", Default);
        if (last_file.equals(Default)) {
            Toast.makeText(getApplicationContext(), "Welcome to LookUp App", Toast.LENGTH_SHORT).show();
        }
        else {
            Uri uri_file=Uri.parse(last_file);
            String lf= getFileName(uri_file);
            Toast.makeText(getApplicationContext(), "File in use: " + lf, Toast.LENGTH_SHORT).show();
            try {
                readFromDeviceStorage(uri_file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return last_file;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about_us_id:
                startActivity(new Intent(this, AboutUs.class));
                break;

            case R.id.basic_instructions:
                startActivity(new Intent(this, Instructions.class));
                break;

            case R.id.add_entry:
                // The add dialog is built from the header names, so without a loaded file the
                // no-file dialog is shown instead.
                if(mheaders!=null)
                {
                    openDialog();
                }
                else
                    {
                        showDialogNoFile();
                    }
                break;

            default:
                break;
        }

        return true;
    }

    public void pointingArrow() {
        // Moves the arrow from 0 to 100 pixels down over 2.5 seconds, jumping back to the start
        // and repeating until stopped.
        downIt = ObjectAnimator.ofFloat(marrow, "translationY", 0f, 100f);
        downIt.setDuration(2500);
        downIt.setRepeatCount(ObjectAnimator.INFINITE);
        downIt.setRepeatMode(ObjectAnimator.RESTART);
        downIt.start();
    }

    /**
     * Replaces mhash before reading, so a failed read leaves an empty index rather than the
     * previous file's rows. It also saves the URI, making this file the one reloaded at launch.
     */
    public void readFromDeviceStorage(Uri uri) throws IOException {
        int counter_records=0;
        this.uri = uri;
        mhash = new HashMap<String, String[]>();
        savedata(uri);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The document is read through its Uri, so it may be in any folder or provider.
            InputStream fis = getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
            String line = "";

            try {
                line = reader.readLine();
                if (line != null) {
                    // Headers and rows are split on every comma, with no quote handling, so a
                    // quoted field containing a comma shifts the later columns.
                    mheaders = line.split(",");
                }
                // Demo version: only the first 20 records are loaded
                while ((line = reader.readLine()) != null)
                {
                    // The check comes before the increment, so rows 1 to 20 are stored and the
                    // 21st ends the loop; a file with a header and 25 rows yields 20 entries.
                    if(counter_records<20)
                       {
                           counter_records++;
                           String[] tokens = line.split(",");
                           // A blank line splits to a single empty string, so it is stored under
                           // the empty key.
                           mhash.put(tokens[0], tokens);
                           Log.d("MyActivity", "Line:" + line);
                       }
                    else
                       {
                           break;
                       }
                }

            } catch (IOException e) {
                Log.wtf("MyActivity", "Error Reading Data File on Line" + line, e);
                e.printStackTrace();
            }
            reader.close();
        } else {
            Toast.makeText(getApplicationContext(), "SD card not found", Toast.LENGTH_LONG).show();
        }
        // The label changes even when storage is not mounted and nothing was read.
        mselectFile_Button.setText("Change File");
    }

    public void verifyStoragePermissions(MainActivity activity)
    {
        // Check if we have read permission
        int permission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * counter rises before the check, so calls 1 to 5 perform lookups and the sixth call closes
     * every activity in the task.
     */
    public void fillData(String searchID) {
        counter++;
        if(counter<6)
        {
            int c = 0;
            if (mhash != null && !mhash.isEmpty()) {
                // Linear scan with an exact, case-sensitive match on the first field. c counts the
                // entries visited, so reaching the map size without a match means nothing matched.
                // For a three-entry map with no match, c hits 3 on the last entry and the
                // not-found dialog opens.
                for (Map.Entry<String,String[]> entry : mhash.entrySet()) {
                    c++;
                    if (searchID.equals(entry.getKey())) {
                        mMatched_values = entry.getValue();
                        int headers_length = mheaders.length;
                        mresized_Matched_values = new String[headers_length];
                        // The copy goes into an array sized to the header count, so the adapter
                        // can index it by header position. A row shorter than the header line
                        // leaves its trailing fields null, and fields past the header count are
                        // left out.
                        for (int cnt = 0; cnt < mMatched_values.length && cnt < headers_length; cnt++) {
                            mresized_Matched_values[cnt] = mMatched_values[cnt];
                        }
                        CustomAdapter customAdapter = new CustomAdapter(mheaders, mresized_Matched_values);
                        mdatadisplay_ListView.setAdapter(customAdapter);
                        // Posting defers focus and selection until after the current event is
                        // handled, so the next typed or scanned key replaces the selected text.
                        msearch_EditText.post(new Runnable() {
                            @Override
                            public void run() {
                                msearch_EditText.requestFocus();
                                msearch_EditText.selectAll();
                            }
                        });
                        // Leaving here on a match keeps the not-found check below from running on
                        // later entries.
                        return;
                    }
                    if (c == mhash.size()) {
                        mdatadisplay_ListView.setAdapter(null);
                        showDialogNotFound();
                    }
                }
            } else {
                // A null or empty index means no usable file, so the field is cleared and the user
                // is asked to pick one.
                msearch_EditText.setText("");
                msearch_EditText.requestFocus();
                showDialogNoFile();
            }
        }
        else
        {
            finishAffinity();
        }
    }

    public void showDialogNoFile() {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage("Please select a .csv file first.")
                .setTitle("FILE NOT SELECTED!")
                .setIcon(R.drawable.warning_yellow)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        a_builder.show();
    }

    public void showDialogNotFound() {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        // Yes opens the add dialog, which counts toward the add limit; Cancel keeps the text
        // selected for the next entry.
        a_builder.setMessage("Do you want to add this Product?")
                .setTitle("Product not found!")
                .setCancelable(false)
                .setIcon(R.drawable.warning_yellow)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDialog();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        msearch_EditText.selectAll();
                        dialog.cancel();
                    }
                });
        a_builder.show();
    }

    public void openDialog()
    {
        // The count rises even past the limit, so the first five calls open the dialog and every
        // later call shows the exceeded warning.
        counter_add_product++;
        if(counter_add_product<=5)
        {
            Dialog dialog = new Dialog();
            args.putStringArray("HEADERS", mheaders);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
        else
        {
            showDialogExceeded();
        }
    }

    public void showDialogExceeded()
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage("Sorry you have exceeded limit of 5 products, Please download the full version to enjoy unlimited 'add' option.")
                .setTitle("Warning")
                .setIcon(R.drawable.warning_yellow)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        a_builder.show();
    }

    /**
     * The picker opens first and the twenty-records notice is shown at once; the chosen file
     * arrives later through onActivityResult. The View parameter is not used.
     */
    public void storageAccess(View view) {
        msearch_EditText.setText("");
        marrow.setVisibility(View.INVISIBLE);
        mdatadisplay_ListView.setAdapter(null);
        performFileSearch();
        showDialogTwentyRecords();
    }

    public void showDialogTwentyRecords()
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage("Demo Application can ready only first 20 records from the selected file" +
                "(if your file has less than 20 records please ignore this message)" +
                " Please visit Play Store to enjoy the full version.")
                .setTitle("Warning")
                .setIcon(R.drawable.warning_yellow)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        a_builder.show();
    }

    /**
     * Only mMatched_values is cleared, which is the field onCreate checks before rebuilding the
     * list after recreation; mhash and the headers stay loaded.
     */
    public void clearAll(View view) {
        msearch_EditText.setText("");
        mdatadisplay_ListView.setAdapter(null);
        mMatched_values=null;
    }

    /**
     * The chosen document comes back to onActivityResult under READ_REQUEST_CODE.
     */
    public void performFileSearch() {
        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Filter to show only text files.
        intent.setType("text/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Proceeds only for this request code with RESULT_OK and non-null data.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    uri = resultData.getData();
                    // The grant is kept so the file can be read again at the next launch.
                    getContentResolver().takePersistableUriPermission(uri, resultData.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // Calling doInBackground directly runs the read on the current thread, so the
                    // index is filled before the log line below.
                    new asynctask().doInBackground(uri);
                    Log.i("MyActivity", "Uri: " + uri.toString());
                }
            }
        }
    }

    /**
     * For content URIs, it asks the provider for the display name. When that yields nothing, the
     * text after the last slash of the path is used, so a path ending in "/data/items.csv" gives
     * "items.csv".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Rereads the current document so a newly appended row enters mhash, then clears the field for
     * the next search.
     */
    public void autoRefresh()
    {
        try {
            readFromDeviceStorage(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        msearch_EditText.setText("");
        msearch_EditText.requestFocus();
    }

    @Override
    public void addTexts(String first_column, List<EditText> allEd) {

        String[] strings = new String[allEd.size()];
        String data;
        for (int i = 0; i < allEd.size(); i++) {
            strings[i] = allEd.get(i).getText().toString();
        }
         data = "\n" + first_column + ",";
        for (int i = 0; i < allEd.size(); i++) {
            data = data.concat(strings[i]) + ",";

        }
        data = StringUtils.chop(data);
        String Filename = getFileName(uri);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // The "wa" mode opens the document in append mode, so existing rows are kept.
                OutputStream out = getContentResolver().openOutputStream(uri, "wa");
                out.write(data.getBytes());
                out.close();
                Toast.makeText(getApplicationContext(), Filename + " Updated Successfully", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), Filename + " could not be updated", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
        }
        //Refresh the file and hashmap
        autoRefresh();
    }

    /**
     * Shows the matched row beside its header names, skipping the first column, which is the
     * lookup key.
     */
    class CustomAdapter extends BaseAdapter {
        String[] header;
        String[] resized_matchedvalues;

        public CustomAdapter(String[] header, String[] resized_matchedvalues) {
            this.header = header;
            this.resized_matchedvalues = resized_matchedvalues;
        }

        @Override
        public int getCount() {
            // One row per header except the first; a header line "ID,Name,Price" gives two rows.
            return header.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.custom_layout, null);
            TextView m_field_name = view.findViewById(R.id.field_name);
            TextView m_field_description = view.findViewById(R.id.field_description);
            // Position p shows header and value p+1; the value array matches the header length, so
            // the index stays in range, and a missing field is null and shows as empty text.
            m_field_name.setText(header[position + 1] + ":");
            m_field_description.setText(resized_matchedvalues[position + 1]);
            return view;
        }
    }


    /**
     * Wraps readFromDeviceStorage in an AsyncTask; onActivityResult calls its doInBackground
     * directly, and onPostExecute only defers to the superclass.
     */
    public class asynctask extends AsyncTask<Uri, String, String> {
        @Override
        protected String doInBackground(Uri... uris) {
            try {
                readFromDeviceStorage(uris[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure, the user sees a toast as well as the printed stack trace.
                Toast.makeText(getApplicationContext(), "File could not be read", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
