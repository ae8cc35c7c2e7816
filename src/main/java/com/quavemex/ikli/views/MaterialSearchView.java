/*
 * A LinearLayout that inflates view_search and wires its field, back button, voice button and
 * suggestion list. Each text change goes to onQueryTextChange and, once setSuggestions has created
 * the adapter, to a search on a single worker thread whose results are posted back to the main
 * thread. The keyboard's search action or setQuery with submit runs submit, while showSearch and
 * closeSearch switch visibility and the open flag and tell the SearchViewListener. Recognized
 * speech returns to the hosting activity under REQUEST_VOICE; this view does not read it itself.
 */
package com.quavemex.ikli.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.Channel;

import data.ChannelRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The search bar of the search screen: a text field with a back button, an optional voice button
 * and a list of channel suggestions that follows the text.
 */
public class MaterialSearchView extends LinearLayout {

    /**
     * Request code of the speech recognizer started by the voice button; the hosting activity's
     * onActivityResult receives the recognized text under this code.
     */
    public static final int REQUEST_VOICE = 9999;

    private final EditText searchText;
    private final Button voiceButton;
    private final ListView suggestionList;
    /**
     * suggestions and suggestionTitles are parallel lists: title i on screen belongs to channel i
     * here, which the suggestion click relies on.
     */
    private final List<Channel> suggestions = new ArrayList<>();
    private final List<String> suggestionTitles = new ArrayList<>();
    /**
     * One worker thread runs the suggestion searches one after another, in the order the text
     * changed.
     */
    private final ExecutorService suggestionExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> suggestionAdapter;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;
    private boolean ellipsize;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_search, this);
        searchText = findViewById(R.id.edit_search);
        voiceButton = findViewById(R.id.btn_search_voice);
        suggestionList = findViewById(R.id.list_suggestions);
        findViewById(R.id.btn_search_back).setOnClickListener(view -> closeSearch());
        // The context must be an Activity, since the voice button casts it to start the recognizer
        // for a result.
        voiceButton.setOnClickListener(view -> ((Activity) getContext()).startActivityForResult(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
                REQUEST_VOICE));
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submit();
            }
            // Returning true consumes every editor action, not only search, so the keyboard's
            // default handling of the others does not run.
            return true;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener sees every change, including the clearing done by closeSearch and
                // the text put in by setQuery.
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
                filterSuggestions(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface OnQueryTextListener {
        void onClickItemListener(Channel channel);

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
        this.onQueryTextListener = onQueryTextListener;
    }

    public void setOnSearchViewListener(SearchViewListener searchViewListener) {
        this.searchViewListener = searchViewListener;
    }

    /**
     * The voice button shows only when voice search is on.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        voiceButton.setVisibility(voiceSearch ? VISIBLE : GONE);
    }

    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(drawable);
        }
    }

    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Shows channel suggestions under the field, from the same channel list as the search; a tap
     * on one goes to onClickItemListener.
     */
    public void setSuggestions() {
        // The adapter wraps suggestionTitles itself, so filterSuggestions refreshes it by changing
        // that list and calling notifyDataSetChanged.
        suggestionAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, suggestionTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // ellipsize is read each time a row is drawn: when true a row is cut to one line
                // with a trailing ellipsis, otherwise it wraps.
                view.setSingleLine(ellipsize);
                view.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
                return view;
            }
        };
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> {
            if (onQueryTextListener != null) {
                // The position indexes suggestions, which filterSuggestions keeps in step with the
                // shown titles.
                onQueryTextListener.onClickItemListener(suggestions.get(position));
            }
        });
    }

    private void filterSuggestions(final String text) {
        // Until setSuggestions has run, no suggestion search is started.
        if (suggestionAdapter == null) {
            return;
        }
        suggestionExecutor.execute(() -> {
            // Empty text skips the repository and leads to an empty list, which clears the
            // suggestions; any other text is searched on the worker thread, not the UI thread.
            final List<Channel> found = text.isEmpty() ? new ArrayList<>()
                    : ChannelRepository.searchChannels(getContext(), text, true);
            mainHandler.post(() -> {
                // Only the answer for the text still in the field is shown.
                if (!text.equals(searchText.getText().toString())) {
                    return;
                }
                // For example, typing "ab" quickly starts searches for "a" and "ab"; when the "a"
                // results arrive the field already reads "ab", so they are dropped and only the
                // "ab" list replaces the shown one. Both lists are changed only here, on the main
                // thread.
                suggestions.clear();
                suggestions.addAll(found);
                suggestionTitles.clear();
                for (Channel channel : found) {
                    suggestionTitles.add(channel.getTitle());
                }
                suggestionAdapter.notifyDataSetChanged();
            });
        });
    }

    private void submit() {
        String query = searchText.getText().toString();
        // An empty query is ignored: no listener call, and the search stays open.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // The search closes when there is no listener or the listener returns false; returning
        // true keeps it open.
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        // Puts the cursor after the new text. Setting the text also fires the text watcher, so
        // listeners and suggestions update as if it were typed.
        searchText.setSelection(searchText.length());
        if (submit) {
            submit();
        }
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
        searchOpen = true;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        // Clearing the text fires the text watcher, so onQueryTextChange receives an empty string
        // and the suggestions are emptied before the view hides.
        searchText.setText("");
        setVisibility(GONE);
        searchOpen = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * The menu item opens the search.
     */
    public void setMenuItem(MenuItem menuItem) {
        // Returning true marks the menu click as handled.
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }
}
