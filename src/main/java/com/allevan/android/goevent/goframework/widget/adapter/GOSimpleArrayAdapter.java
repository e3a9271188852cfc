package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills GOListViewCell rows from loaded rows (GODatabaseHashMap): the row's header, Title,
 * subtitles (Subtitle and Subtitle2 unless a subclass says otherwise) and the thumbnail of its
 * ObjectType, ObjectId (else Id) and PhotoSuffix. The view type of a row is its base type.
 */
public class GOSimpleArrayAdapter<T extends GOUtils.BaseType> extends ArrayAdapter<T> {

    public static final GOListViewCell.CellSize DEFAULT_CELL_SIZE = GOListViewCell.CellSize.Normal;
    public static final boolean DEFAULT_NEEDS_RIGHT_PADDING = false;
    public static final int DEFAULT_SUBTITLE_MAX_LINES = 1;

    /**
     * Base types run from 0 (event) to 8 (ad).
     */
    private static final int VIEW_TYPE_COUNT = 9;

    protected GOListViewCell.CellSize mCellSize;
    protected boolean mNeedRightPadding;
    protected int mSubtitleMaxLines;

    /**
     * A null list gives an empty adapter (lists pass null after a failed load).
     */
    public GOSimpleArrayAdapter(Context context, List<T> list, GOListViewCell.CellSize cellSize, boolean needsRightPadding, int subtitleMaxLines) {
        super(context, 0, list != null ? list : new ArrayList<T>());
        mCellSize = cellSize;
        mNeedRightPadding = needsRightPadding;
        mSubtitleMaxLines = subtitleMaxLines;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item != null ? item.getBaseType() : GOUtils.BaseType.UNDEFINED;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView != null ? convertView : newView(getContext(), parent, position, viewType);
        bindView(getContext(), view, position, viewType);
        return view;
    }

    public View newView(Context context, ViewGroup parent, int position, int viewType) {
        GOListViewCell cell = instanciateView(context, viewType);
        cell.setSize(mCellSize);
        cell.needsRightPadding(mNeedRightPadding);
        cell.setSubtitleLineCount(mSubtitleMaxLines);
        return cell;
    }

    /**
     * The cell for a view type; a plain GOListViewCell by default.
     */
    protected GOListViewCell instanciateView(Context context, int viewType) {
        return new GOListViewCell(context);
    }

    public void bindView(Context context, View view, int position, int viewType) {
        T item = getItem(position);
        if (!(view instanceof GOListViewCell) || !(item instanceof GODatabaseHashMap)) {
            return;
        }
        GOListViewCell cell = (GOListViewCell) view;
        GODatabaseHashMap row = (GODatabaseHashMap) item;

        // A section header replaces the separator line, and the first row has none.
        cell.setHeader(row.getHeader());
        cell.setDividerVisible(position > 0 && TextUtils.isEmpty(row.getHeader()));
        cell.setTitle(row.getString("Title"));
        cell.setSubtitle(getCellSubtitle(row));
        cell.setSubtitle2(getCellSubtitle2(row));

        // A show row's image is its artist's or event's (ObjectId); other rows are the object.
        String idKey = row.get("ObjectId") != null ? "ObjectId" : "Id";
        if (row.get(idKey) != null && row.getBaseType() != GOUtils.BaseType.UNDEFINED) {
            GOImageManager.from(context).setThumbnailImage(cell.getImageView(), row.getBaseType(), row.getInt(idKey), row.getString("PhotoSuffix"));
        } else {
            cell.hideImageView();
        }
    }

    protected String getCellSubtitle(GODatabaseHashMap row) {
        return row.getString("Subtitle");
    }

    protected String getCellSubtitle2(GODatabaseHashMap row) {
        return row.getString("Subtitle2");
    }
}
