/*
 * Validates the typed name, then sends the create through UploadManager2 with type 2305 and waits
 * for that type's finish event as an upload observer. A creating flag blocks a second send and
 * disables the save button. The flag survives a configuration change through the non-configuration
 * instance, so the rebuilt screen still accepts the answer. On success the screen returns the new
 * collection's id, name and description; on failure it shows the server's message or a generic
 * error and re-enables saving.
 */
package com.application.zomato.collections;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.StringUtils;

/**
 * Creates one of the user's collections from a name and a description, with the restaurant of
 * ADD_SINGLE_RESTAURANT_TO_COLLECTION in it when given. When the server has made it, the screen
 * answers RESULT_OK with collection_id, collection_name and collection_description.
 */
public class CreateCollection extends ZToolBarActivity implements UploadListener {

    private int restaurantId;
    private boolean creating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_collection);
        setUpActionBar(getString(R.string.create_collection));
        // 0 means that no restaurant is added.
        restaurantId = getIntent().getIntExtra("ADD_SINGLE_RESTAURANT_TO_COLLECTION", 0);
        findViewById(R.id.create_collection_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        UploadManager2.addObserver(this);
        // a create sent before the screen was rebuilt (turned, resized): its answer comes to this screen
        creating = Boolean.TRUE.equals(getLastCustomNonConfigurationInstance());
        // A rebuilt screen with a create still pending keeps the button off until the answer
        // arrives.
        findViewById(R.id.create_collection_save).setEnabled(!creating);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The boxed flag is handed to the rebuilt instance and read back in onCreate.
        return creating;
    }

    private void create() {
        String name = ((EditText) findViewById(R.id.create_collection_name)).getText().toString().trim();
        String description = ((EditText) findViewById(R.id.create_collection_description)).getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces is also rejected.
        if (StringUtils.isBlank(name)) {
            Toast.makeText(this, R.string.collection_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked after validation, so a blank name still shows its warning while a create is
        // pending.
        if (creating) {
            return;
        }
        creating = true;
        findViewById(R.id.create_collection_save).setEnabled(false);
        // Array order: name, description, an empty field, then the restaurant id, or an empty
        // string when the id is 0 or negative.
        UploadManager2.createCollection(new String[]{name, description, "", restaurantId > 0 ? String.valueOf(restaurantId) : ""}, 2305);
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        // Events of other upload types, or events that arrive while no create is pending, are
        // ignored.
        if (type != 2305 || !creating) {
            return;
        }
        creating = false;
        findViewById(R.id.create_collection_save).setEnabled(true);
        Object[] response = data instanceof Object[] ? (Object[]) data : null;
        // The created collection must sit at index 2 of the answer array; any other shape counts
        // as a failure.
        if (success && response != null && response.length > 2 && response[2] instanceof CollectionItem) {
            CollectionItem collection = (CollectionItem) response[2];
            Intent result = new Intent();
            // A null id is returned as 0.
            result.putExtra("collection_id", collection.getId() == null ? 0 : collection.getId().intValue());
            result.putExtra("collection_name", collection.getName());
            result.putExtra("collection_description", collection.getDescription());
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Index 1 of the answer, when present, is shown as the message; otherwise the generic
            // error string is shown.
            Toast.makeText(this, response != null && response.length > 1 ? String.valueOf(response[1]) : getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }
}
