/*
 * Content provider that answers search-suggestion queries with rows built in memory, without
 * reading its recent-queries store. query takes the typed text from the first selection argument,
 * turns each suggestion from findSuggestions into a row through createRow, and returns the rows in
 * a MatrixCursor. delete, insert and update all throw.
 */
package com.lanteno.app;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
	static final String TAG = SearchSuggestionsProvider.class.getSimpleName();

	public final static String AUTHORITY = SearchSuggestionsProvider.class.getName();
	
	/**
	 * Query-recording mode with a second text line per suggestion.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

	/**
	 * Column order must match the arrays from createRow: id, two display lines, intent data,
	 * intent action, shortcut id, query.
	 */
	private static final String[] COLUMNS = {"_id",
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA,
		SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
		SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
		SearchManager.SUGGEST_COLUMN_QUERY };

	public SearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// Assumes selectionArgs has at least one element; a null or empty first argument yields a
		// null cursor, meaning no suggestions.
		String param = selectionArgs[0];
		
		if ((param == null) || (param.length() == 0)) {
			return null;
		}
		
		MatrixCursor c = new MatrixCursor(COLUMNS);
	
		// A failure while building suggestions is logged, and any rows added before it are still
		// returned.
		try {	
			List<Suggestion> suggestions = findSuggestions(param);
			// Row ids count from 0 in list order, so two suggestions get _id 0 and 1.
			int key=0;
			
			for (Suggestion suggestion : suggestions) {
				// The typed text goes in as text1 and the suggestion's two texts as text2 and
				// name, so the first display line always echoes the query.
				c.addRow(createRow(key, param, suggestion.getText1(), suggestion.getText2()));
				key++;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup " + param, e);
		}

		return c;
	}
	
	private  List<Suggestion> findSuggestions(String filter) {
		List<Suggestion> suggestions = new ArrayList<Suggestion>();
		
		Suggestion suggestion = new Suggestion();
		suggestion.setText1("hola1");
		suggestion.setText2("hola2");
		
        suggestions.add(suggestion);
		suggestion = new Suggestion();
		suggestion.setText1("hola1");
		suggestion.setText2("hola2");       
        suggestions.add(suggestion);
        
		return suggestions;
	}
	
	private class Suggestion{
		public Suggestion(){
			text1 = "hola";
			text2 = "hola";
		}
		private String text1;
		private String text2;
		private String getText1() {
			return text1;
		}
		private void setText1(String text1) {
			this.text1 = text1;
		}
		private String getText2() {
			return text2;
		}
		private void setText2(String text2) {
			this.text2 = text2;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The row holds the id, text1, text2, then text1 again as the intent data, ACTION_SEARCH, the
	 * no-shortcut marker, and text1 as the query. Because query passes the typed text as text1,
	 * picking a row searches for that text.
	 */
	private Object[] createRow(Integer id, String text1, String text2, String name) {
		return new Object[] {id, text1, text2, text1, Intent.ACTION_SEARCH, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT, text1};
	}
}
