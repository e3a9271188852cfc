package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BaseAdapter over a Cursor that can hide rows. Adapter positions are mapped to cursor positions
 * that skip ignored rows, and the cursor is watched for content and data set changes.
 */
public abstract class GOCursorAdapter extends BaseAdapter {
    private boolean cursorValid;
    private boolean autoRequery;
    private Cursor cursor;
    private Context context;
    
    private int idColumnIndex;
    private CursorContentObserver contentObserver;
    private DataSetObserver dataSetObserver = new CursorDataSetObserver();
    private int idColumnMode;
    /**
     * Holds cursor positions, not adapter positions, and is cleared whenever the cursor is
     * replaced.
     */
    private List<Integer> ignoredPositions = new ArrayList<Integer>();

	/**
	 * Auto mode. Defaults to "_id". 
	 */
	public static final int MODE_AUTO = -2;

    /**
     * Constructor.  The adapter will call {@link #onContentChanged()}
     * if the cursor changes.
     * @param context The context where the ListView associated with this
     *                adapter is running
     * @param c The database cursor used to supply the content of this adapter
     */
    public GOCursorAdapter(Context context, Cursor c) {
        init(context, c, MODE_AUTO, true);
    }
    
    /**
     * Constructor with a custom ID column.
     * @param context The context where the ListView associated with this
     *                adapter is running
     * @param c The database cursor used to supply the content of this adapter
     * @param idColumn Index of the column to use as ID source
     */
    public GOCursorAdapter(Context context, Cursor c, int idColumn) {
        init(context, c, idColumn, true);
    }
    
    /**
     * Constructor.
     * @param context The context where the ListView associated with this
     *                adapter is running
     * @param c The database cursor used to supply the content of this adapter
     * @param autoRequery Whether the cursor is requeried when its content changes
     */
    public GOCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        init(context, c, MODE_AUTO, autoRequery);
    }
    
    /**
     * Constructor with a custom ID column.
     * @param context The context where the ListView associated with this
     *                adapter is running
     * @param c The database cursor used to supply the content of this adapter
     * @param idColumn Index of the column to use as ID source
     * @param autoRequery Whether the cursor is requeried when its content changes
     */
    public GOCursorAdapter(Context context, Cursor c, int idColumn, boolean autoRequery) {
        init(context, c, idColumn, autoRequery);
    }
    
    /**
     * Allocates a new view in which the data can be stored later.
     * @param context the context used to inflate the new view
     * @param cursor the cursor from which to get the data
     * @param parent the parent to which the new view is attached to
     * @return the newly created view.
     */
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Binds the data of the current cursor row to the given view.
     * 
     * @param view the view in which the data must be bound to
     * @param context the application's environment
     * @param cursor the cursor from which to get the data.  The cursor is already
     * moved to the correct position.
     */
    public abstract void bindView(View view, Context context, Cursor cursor);

    /**
     * <p>Converts the cursor into a CharSequence. Subclasses should override 
     * this method to convert their results. The default implementation returns
     * an empty String for null values or the default String representation of 
     * the value.</p> 
     *  
     * @param cursor the cursor to convert to a CharSequence
     * @return a CharSequence representing the value
     */
    public CharSequence convertToString(Cursor cursor) {
    	return cursor == null ? "" : cursor.toString();
    }
    
    /**
     * Ignore a row while generating the datas.
     *  
     * @param row
     */
    public void ignorePositionInAdapter(int row) {
    	// The row is an adapter position, translated past rows already ignored. Ignoring row 2
    	// twice hides cursor rows 2 and 3.
    	int position = translatePosition(row);
    	if (!ignoredPositions.contains(position)) {
    		ignoredPositions.add(position);
    		Collections.sort(ignoredPositions);
    	}
    }
    
    /**
     * Translates an adapter position into a cursor position, skipping ignored rows.
     * Should be used at the beginning of all public methods using a position.
     */
    private int translatePosition(int position) {
    	int transposed = position;
    	// The list is walked in ascending order, and each ignored row at or below the running
    	// value shifts it by one. With [2, 3], adapter position 2 maps to cursor row 4. The list
    	// is kept sorted for this whatever the order in which rows are ignored.
    	for (Integer ignoredPosition : ignoredPositions)
    		if (transposed >= ignoredPosition)
    			transposed++;
    	return transposed;
	}

    public int getCount() {
        if (cursorValid && cursor != null) {
        	// Duplicates are never added, so each ignored row removes exactly one from the count.
        	return cursor.getCount() - ignoredPositions.size();
        } else {
            return 0;
        }
    }
    
    public Object getItem(int position) {
    	position = translatePosition(position);
        if (cursorValid && cursor != null) {
            // The shared cursor is returned, positioned on the row. The next call moves it, so it
            // must be read at once.
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
    	position = translatePosition(position);
        if (cursorValid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(idColumnIndex);
            } else {
                // 0 is returned both for a row that cannot be reached and for an invalid cursor.
                return 0;
            }
        } else {
            return 0;
        }
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	position = translatePosition(position);
        // cursorValid is false whenever the cursor is null, so this check also covers a missing
        // cursor.
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
    
        View v;
        if (convertView == null) {
            v = newView(context, cursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, context, cursor);
        
        return v;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	position = translatePosition(position);
        if (cursorValid) {
            // Unlike getView, a failed move is not detected here.
            cursor.moveToPosition(position);
            View v;
            if (convertView == null) {
            	v = newDropDownView(context, cursor, parent);
            } else {
            	v = convertView;
            }
            bindView(v, context, cursor);
            return v;
        } else {
            // Returns null instead of throwing when the cursor is invalid.
            return null;
        }
    }

    /**
     * Makes a new drop down view to hold the data pointed to by cursor.
     * @param context Context used for obtaining the LayoutInflater.
     * @param cursor The cursor from which to get the data. The cursor
     * 				 is already moved to the correct position.
     * @param parent The parent to which the new view is attached to.
     * @return the newly created view.
     */
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
    	return newView(context, cursor, parent);
    }

    /**
     * Returns the cursor.
     * 
     * @return the cursor.
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the index of the column used as ID source.
     */
    public int getIdColumnIndex() {
        return idColumnIndex;
    }
    
    /**
     * Called when the ContentObserver on the cursor receives a change notification.
     * The default implementation provides the auto-requery logic, but may be overridden by 
     * sub classes.
     *
     * @see ContentObserver#onChange(boolean)
     */
    protected void onContentChanged() {
    	if (autoRequery && cursor != null && !cursor.isClosed()) {
            // A failed requery marks the cursor invalid, and getCount then reports 0 rows.
            cursorValid = cursor.requery();
        }
    }
    
    /**
     * Initialize cursor adapter with the cursor
     * 
     * @param context 
     * @param cursor
     * @param idColumn
     * @param autoRequery
     */
    protected void init(Context context, Cursor cursor, int idColumn, boolean autoRequery) {
    	boolean cursorPresent = cursor != null;
    	this.autoRequery = autoRequery;
        this.cursor = cursor;
        this.cursorValid = cursorPresent;
        this.context = context;
        this.idColumnMode = idColumn;
        // MODE_AUTO looks up "_id" and throws IllegalArgumentException if that column is absent.
        // An explicit index is used as given. With no cursor the index stays -1.
        this.idColumnIndex = cursorPresent ? (MODE_AUTO == idColumn ? cursor.getColumnIndexOrThrow("_id") : idColumn) : -1;
        // The observer is created even without a cursor, so changeCursor can register it later.
        this.contentObserver = new CursorContentObserver();

        if (cursorPresent) {
            cursor.registerContentObserver(contentObserver);
            cursor.registerDataSetObserver(dataSetObserver);
        }
    }
    
    
    /**
     * Replace the current cursor
     */
    public void changeCursor(Cursor cursor) {
    	
    	// Passing the current cursor again changes nothing and does not close it.
    	if (cursor == this.cursor) return;
    	
        // Ignored rows refer to the old cursor's positions.
        ignoredPositions.clear();
        
        // Close current cursor
    	if (this.cursor != null) {
    		this.cursor.unregisterContentObserver(this.contentObserver);
    		this.cursor.unregisterDataSetObserver(this.dataSetObserver);
    		// The adapter owns the old cursor and closes it, so callers must not use it after
    		// replacing it.
    		this.cursor.close();
    	}
    	
    	this.cursor = cursor;
    	
    	if (cursor != null) {
    		this.cursor.registerContentObserver(this.contentObserver);
    		this.cursor.registerDataSetObserver(this.dataSetObserver);
    		// The id column mode chosen at construction is applied again to the new cursor.
    		this.idColumnIndex = this.idColumnMode == MODE_AUTO ? cursor.getColumnIndexOrThrow("_id") : this.idColumnMode;
            this.cursorValid = true;
            notifyDataSetChanged();
    	} else {
            this.idColumnIndex = -1;
            this.cursorValid = false;
            notifyDataSetInvalidated();
    	}
    	
    }
    
    @SuppressWarnings("deprecation")
	private class CursorContentObserver extends ContentObserver {
        public CursorContentObserver() {
            // onChange runs on the looper of the thread that built the adapter. new Handler()
            // throws on a thread without a Looper.
            super(new Handler());
        }

        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class CursorDataSetObserver extends DataSetObserver {
        public void onChanged() {
            // These events come from the cursor itself and are forwarded to the list's observers.
            cursorValid = true;
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            cursorValid = false;
            notifyDataSetInvalidated();
        }
    }
}
