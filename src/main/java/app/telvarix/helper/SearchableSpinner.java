/*
 * Replaces the spinner's dropdown with a dialog that holds a search field and a list. The list
 * shows the items whose lowercase text contains the trimmed lowercase query. Two parallel lists
 * map each shown row back to its adapter position, and a tap sets that position as the selection
 * and closes the dialog. Filtering runs again on every text change.
 */
package app.telvarix.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A spinner that opens a searchable list: the items are filtered by the typed text, and a tap
 * selects the item in the spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        // With no adapter or no items, the normal spinner click runs instead of the dialog.
        if (adapter == null || adapter.getCount() == 0) {
            return super.performClick();
        }
        Context context = getContext();
        final ArrayList<String> shownItems = new ArrayList<>();
        final ArrayList<Integer> shownPositions = new ArrayList<>();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: at density 2.0 this is 32 px. The bottom edge is left
        // unpadded.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final EditText searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setHint(android.R.string.search_go);
        layout.addView(searchText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(context);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The adapter wraps shownItems itself, so filter changes that list in place and
        // notifyDataSetChanged refreshes the rows.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shownItems);
        listView.setAdapter(listAdapter);
        // An empty query matches every item, so the dialog opens with the full list.
        filter(adapter, "", shownItems, shownPositions);
        listAdapter.notifyDataSetChanged();

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(adapter, s.toString(), shownItems, shownPositions);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index the filtered list, and shownPositions turns them into
                // adapter positions. Example: for the items Apple, Banana and Cherry with the
                // query "an", only Banana shows, at row 0, and it maps to position 1.
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Fills shownItems and shownPositions in adapter order. Both are cleared first, so they always
     * have the same length and stay aligned.
     */
    private static void filter(SpinnerAdapter adapter, String query, ArrayList<String> shownItems, ArrayList<Integer> shownPositions) {
        shownItems.clear();
        shownPositions.clear();
        String lowerQuery = query.trim().toLowerCase(Locale.getDefault());
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A null item counts as empty text, so it shows only for an empty query.
            String text = item == null ? "" : item.toString();
            if (text.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                shownItems.add(text);
                shownPositions.add(i);
            }
        }
    }
}
