/*
 * Cursor adapter that shows each row as a list cell with an optional header, a title, two
 * subtitles, a colored tag bar and a thumbnail. newView sets up a cell from the adapter's size,
 * padding, line count and tag settings and attaches reusable text buffers. bindView runs the
 * current row through the formatters into those buffers and fills the cell. Subclasses change
 * behavior by overriding the formatter getters, getHeaderChecker, the image column names,
 * instanciateView and getTagColor.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

public class GOSimpleCursorAdapter extends GOCursorAdapter implements BaseCursorAdapter {

	/**
	 * Defaults used by the shorter constructors: large cells, no right padding, one subtitle line.
	 */
	private static GOListViewCell.CellSize defaultCellSize = GOListViewCell.CellSize.Large;
	private static boolean defaultNeedsRightPadding = false;
	private static int defaultSubtitleLineCount = 1;
	
	private HeaderChecker<?> headerChecker;
	/**
	 * Field initializers run before the constructor body, so the formatters are fetched once at
	 * construction; a getter that returns null turns that line off in bindView.
	 */
	private CursorFormatter titleFormatter = getTitleFormatter();
	private CursorFormatter subtitleFormatter = getSubtitleFormatter();
	private CursorFormatter subtitle2Formatter = getSubtitle2Formatter();
	
	private boolean needsRightPadding;
	private GOListViewCell.CellSize cellSize;
	private int subtitleLineCount;
	private final ListCellTagFormatter tagFormatter;
	
	public GOSimpleCursorAdapter(Context context, Cursor c, String idColumn) {
		this(context, c, idColumn, defaultCellSize);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String idColumn, GOListViewCell.CellSize size) {
		this(context, c, idColumn, size, null);
	}
	
	public GOSimpleCursorAdapter(Context context, Cursor c, String idColumn, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter) {
		this(context, c, idColumn, size, tagFormatter, defaultNeedsRightPadding);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String idColumn, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter, boolean needsRightPadding) {
		this(context, c, idColumn, size, tagFormatter, needsRightPadding, defaultSubtitleLineCount);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String idColumn, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter, boolean needsRightPadding, int subtitleLineCount) {
		// The ID column name is resolved to an index on this first cursor, which must be non-null
		// and contain that column or this throws; changeCursor reuses the same index for later
		// cursors.
		super(context, c, c.getColumnIndexOrThrow(idColumn));

		this.headerChecker = getHeaderChecker(c);
		this.cellSize = size;
		this.tagFormatter = tagFormatter;
		this.needsRightPadding = needsRightPadding;
		this.subtitleLineCount = subtitleLineCount;
	}
	
	protected void processImage(Context context, Cursor cursor, GOListViewCell cell) {
		String cellImageTypeColumn = getImageColumnType();
		int imageType = -1;
		
		// A missing type column and a stored value of -1 both hide the image.
		int typePos = cursor.getColumnIndex(cellImageTypeColumn);
		if (typePos!=-1) {
			imageType = cursor.getInt(typePos);
		}
		
		boolean validType = imageType != -1;
		if (validType && imageType == 4) {
			Constants.Companion companion = Constants.Companion;
		}
		
		if (validType) {
			String cellImageIdColumn = getImageColumnId();
			
			// The thumbnail needs the type, the id and the "PhotoSuffix" value; if the id column
			// is absent the image is hidden instead.
			int idPos = cursor.getColumnIndex(cellImageIdColumn);
			if (idPos!=-1) {
				int imageId = cursor.getInt(idPos);
				
				String cellPhotoSuffixColumn = "PhotoSuffix";
				
				String cellPhotoSuffix = GCCursor.getString(cursor, cellPhotoSuffixColumn);
				GOImageManager.from(context).setThumbnailImage(cell.getImageView(), imageType, imageId, cellPhotoSuffix);
			} else {
				cell.hideImageView();
			}
		} else {
			cell.hideImageView();
		}
	}
	
	protected String getImageColumnType() {
		return "ObjectType";
	}
	
	protected String getImageColumnId() {
		return "Id";
	}
	
	protected GOListViewCell instanciateView(Context context) {
		return new GOListViewCell(context);
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		GOListViewCell cell = instanciateView(context);
		cell.setSize(cellSize);
		// The tag bar is shown only when a tag formatter was given, which matches bindView asking
		// for a tag color only in that case.
		cell.setTagBarEnabled(tagFormatter != null);
		cell.needsRightPadding(needsRightPadding);
		cell.setSubtitleLineCount(subtitleLineCount);

		// Stocker l'objet qui permet de transformer le cursor en CellText
		cell.setTag(new CellTextBuffers());

		return cell;
	}

	/**
	 * One set of builders per cell view, handed to the header checker and formatters on each bind
	 * of that view.
	 */
	private static class CellTextBuffers {
		public StringBuilder headerText = new StringBuilder();
		public StringBuilder titleText = new StringBuilder();
		public StringBuilder subtitleText = new StringBuilder();
		public StringBuilder subtitle2Text = new StringBuilder();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Super clears ignored rows, closes the old cursor and returns early when given the same
		// cursor; the header checker below is rebuilt even in that case.
		super.changeCursor(cursor);

		// Reset
		this.headerChecker = getHeaderChecker(cursor);
		// getHeaderChecker may receive null here when the adapter is cleared; a checker is given
		// the new cursor only when one is returned.
		if (headerChecker!=null)
			headerChecker.setCursor(cursor);
	}
	
	public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
		return null;
	}

	public CursorFormatter getTitleFormatter() {
		return new CursorSimpleStringFormatter("Title");
	}

	public CursorFormatter getSubtitleFormatter() {
		return new CursorSimpleStringFormatter("Subtitle");
	}

	public CursorFormatter getSubtitle2Formatter() {
		return new CursorSimpleStringFormatter("Subtitle2");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Both this cast and the tag cast need views made by newView, which sets the
		// CellTextBuffers tag.
		GOListViewCell cell = (GOListViewCell)view;
		// Objet utilisé par le formatteur pour effectuer ses calculs et les retourner en CellText
		CellTextBuffers buffer = (CellTextBuffers) view.getTag();

		// Afficher le séparateur
		cell.setDividerVisible(true);

		// Entete
		if (headerChecker != null) {
			// A non-empty header replaces the divider above the cell; with no header checker, only
			// the row at position 0 drops its divider.
			StringBuilder cs = headerChecker.computeHeader(context, cursor, buffer.headerText);
			cell.setHeader(cs);
			if (!TextUtils.isEmpty(cs)) {
				cell.setDividerVisible(false);
			}
		} else {
			cell.setHeader(null);
			if (cursor.getPosition()==0) {
				cell.setDividerVisible(false);
			}
		}

		// Titre
		if (titleFormatter!=null) {
			cell.setTitle(titleFormatter.set(context, buffer.titleText, cursor));
		}

		// Sous-titre
		if (subtitleFormatter!=null) {
			cell.setSubtitle(subtitleFormatter.set(context, buffer.subtitleText, cursor));
		}

		// Sous-sous titre
		if (subtitle2Formatter!=null) {
			cell.setSubtitle2(subtitle2Formatter.set(context, buffer.subtitle2Text, cursor));
		}
		
		if (tagFormatter!=null) {
			// Reached only with a non-null tagFormatter, which the default getTagColor depends on.
			cell.setTagBarColor(getTagColor(context, cursor));
		}
		
		processImage(context, cursor, cell);
	}

	/**
	 * Return the tag color of the current cursor item.
	 * 
	 * Subclass may override this function to return another color.
	 */
	public int getTagColor(Context context, Cursor cursor) {
		return tagFormatter.getTagColorForCurrentItem(context, cursor);
	}
}
