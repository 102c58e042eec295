package com.rentavik.clinical.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.rentavik.clinical.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draws square avatar tiles with two initials on a colored background. There is one provider per
 * pixel size, and each keeps its own bitmap cache keyed by the two characters.
 */
public class LetterTileProvider {

	private static final int NUM_OF_TILE_COLORS = 8;

	/** Background colors for the tiles. */
	public static final String[] COLORS = { "#f16364",
			"#f58559", "#f9a43e", "#e4c62e", "#67bf74",
			"#59a2be", "#2093cd", "#ad62a7" };

	/**
	 * Keyed by tile size in pixels.
	 */
	private static HashMap<Integer, LetterTileProvider> sInstance = new HashMap<Integer, LetterTileProvider>(
			5);

	// The TextPaint variable to draw the text on the tile.
	private final TextPaint mPaint;

	// The bounds of the rectangle that surrounds the letters that will be drawn
	// on the tile.
	private final Rect mBounds;

	// The Canvas used to draw the letters on the tile.
	private final Canvas mCanvas;

	// The two letters drawn on the tile.
	private char[] mLetters;

	private final int mImageSize;

	private int mTileLetterFontSize;

	private Resources mResources;

	/**
	 * Default bitmap to draw if the letters are not English letters or digits.
	 */
	private Bitmap mDefaultBitmap;

	private HashMap<String, Bitmap> mCache;

	/**
	 * Sets up the paint and resources used to draw the tiles.
	 *
	 * @param context
	 *            The Context to set up resources with.
	 * @param sizeInPixels
	 *            The size of the avatar image.
	 */
	private LetterTileProvider(Context context, int sizeInPixels) {
		mCache = new HashMap<String, Bitmap>();
		mLetters = new char[2];
		mPaint = new TextPaint();
		mBounds = new Rect();
		mCanvas = new Canvas();
		mResources = context.getResources();
		mImageSize = sizeInPixels;
		Typeface tf = Fonts.getInstance(context).getIntermediate();

		// Falls back to sans-serif-light when Fonts has no typeface.
		if (tf == null) {
			mPaint.setTypeface(Typeface.create("sans-serif-light",
					Typeface.NORMAL));
		} else {
			mPaint.setTypeface(tf);
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);

		mTileLetterFontSize = mResources
				.getDimensionPixelSize(R.dimen.double_char_tile_letter_font_size);
	}

	/**
	 * Returns the provider for the given tile size, creating it if needed.
	 * Each provider caches the bitmaps it draws.
	 *
	 * @param context
	 *            The Context to set up resources with.
	 * @param sizeInPixels
	 *            The size of the avatar image.
	 * @return Instance of this class.
	 */
	public static LetterTileProvider getInstance(Context context, int sizeInPixels) {
		LetterTileProvider instance = sInstance.get(sizeInPixels);
		if (instance == null) {
			// Resources come from the application context, so the static map never holds on to an
			// Activity.
			context = context.getApplicationContext();
			instance = new LetterTileProvider(context, sizeInPixels);
			sInstance.put(sizeInPixels, instance);
		}
		return instance;
	}
	
	/**
	 * Empties every provider's bitmap cache and drops all providers. The next getInstance call
	 * builds a fresh provider.
	 */
	public static void trimMemory(boolean trimAll) {
		Iterator<Map.Entry<Integer, LetterTileProvider>> iter = sInstance.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Integer, LetterTileProvider> entry = iter.next();
			LetterTileProvider helper = entry.getValue();
			helper.mCache.clear();
		}
		sInstance.clear();
	}

	/**
	 * Draws onto a new bitmap through the shared mCanvas, so calls must not overlap. Any failure,
	 * out of memory included, returns null.
	 */
	private Bitmap getLetterTile(char fChar, char lChar, int tileColor, int targetW, int targetH) {
		Bitmap bitmap = null;
		try {

			bitmap = Bitmap.createBitmap(targetW,
					targetH, Bitmap.Config.ARGB_8888);
			Canvas canvas = mCanvas;
			canvas.setBitmap(bitmap);
			canvas.drawColor(tileColor);
			mLetters[0] = fChar;
			mLetters[1] = lChar;
			// If either character is outside A-Z, a-z or 0-9, the default app icon is drawn at the
			// top-left instead of letters. That includes the blank used for a missing initial.
			if(!isEnglishLetterOrDigit(fChar) || !isEnglishLetterOrDigit
					(lChar)) 
			{
				canvas.drawBitmap(getDefault(), 0, 0, null);
			}
			else
			{
				// Only the drawing is uppercased. The cache key keeps the original case, so "ab"
				// and "AB" get separate tiles.
				mLetters[0] = Character.toUpperCase(fChar);
				mLetters[1] = Character.toUpperCase(lChar);

				mPaint.setTextSize(mTileLetterFontSize);
				// Draw the drawable text character
				mPaint.getTextBounds(mLetters, 0, 2, mBounds);
				// Paint.Align.CENTER centers the text horizontally. The baseline drops by half the
				// glyph height to center it vertically: a 100 px tile with 30 px high bounds puts
				// the baseline at 50 + 15 = 65.
				canvas.drawText(mLetters, 0, 2, targetW / 2, (targetH / 2)
						+ ((mBounds.bottom - mBounds.top) / 2), mPaint);
			}


		} catch (Throwable e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	private Bitmap getDefault() {
		if(mDefaultBitmap == null) {
			mDefaultBitmap = BitmapFactory.decodeResource(mResources,
					android.R.drawable.sym_def_app_icon);
		}
		return mDefaultBitmap;
	}

	private static boolean isEnglishLetterOrDigit(char c)
	{
		return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || '0' <= c && c <= '9';
	}

	public Bitmap getBitmap(char[] name) {
		Bitmap result = null;
		// The whole array is the key; drawing needs at least two chars.
		result = mCache.get(new String(name));
		if (result == null) {
			// The color is the sum of the two char codes modulo 8, so the same initials always get
			// the same color. For example, 'A' (65) + 'B' (66) = 131, and 131 % 8 = 3 gives
			// "#e4c62e".
			int colorInd = (name[0] + name[1])
					% NUM_OF_TILE_COLORS;
			int color = Color.parseColor(COLORS[colorInd]);
			result = getLetterTile(name[0], name[1], color, mImageSize, mImageSize);
			// Failed draws are not cached, so the next call tries again.
			if(result != null) {
				mCache.put(new String(name), result);
			}
		}

		return result;
	}

	/**
	 * Takes the first two characters, padding with blanks. Null or empty gives two blanks, which
	 * draw the default icon.
	 */
	private char[] getChar(String firstname) {
		char ch[] = {' ',' '};
		if (firstname != null) {
			if (firstname.length() > 1) {
				ch[0] = firstname.toCharArray()[0];
				ch[1] = firstname.toCharArray()[1];
			} else if (firstname.length() > 0) {
				ch[0] = firstname.toCharArray()[0];
			}
		}
		return ch;
	}

	/**
	 * Takes one initial from each name. A null lastname uses the first two characters of firstname
	 * instead. A null firstname gives two blanks whatever lastname is.
	 */
	private char[] getChar(String firstname, String lastname) {
		char ch[] = {' ',' '};
		if (firstname != null ) {
			if(lastname != null ) {
				ch[0] = getChar(firstname)[0];
				ch[1] = getChar(lastname)[0];
			} else
			{
				ch = getChar(firstname);
			}
		}
		return ch;
	}

	public Bitmap getBitmap(String name) {
		if (name == null) {
			name = "";
		}
		// Strips _, -, . and ', trims again (a last word of those alone leaves no trailing space),
		// then uses the first two space-separated words, so "ab cd" gives 'a','c'. One replace pass
		// turns three spaces into two, and split then yields an empty second word and a blank
		// initial.
		name = name.trim().replace("  ", " ").replace("_", "").replace("-", "").replace(".", "").replace("'", "").trim();
		Bitmap bmp = null;
		if (name.contains(" ")) {
			String[] parts = name.split(" ");
			String fname = parts[0].trim();
			String lname = parts[1].trim();
			bmp = getBitmap(fname, lname);
		} else {
			bmp = getBitmap(getChar(name));
		}
		return bmp;
	}

	/**
	 * An empty last name leaves the second initial blank, so the default icon is drawn instead of
	 * a single letter.
	 */
	public Bitmap getBitmap(String fname, String lname) {
		if (fname == null) {
			fname = "";
		}
		if (lname == null) {
			lname = "";
		}
		fname = fname.trim().replace("  ", " ").replace("_", "").replace("-", "").replace(".", "").replace("'", "");
		lname = lname.trim().replace("  ", " ").replace("_", "").replace("-", "").replace(".", "").replace("'", "");
		return getBitmap(getChar(fname, lname));
	}
}
