// Stand-in for the phone's media provider (authority "media"), which Robolectric lacks; AppTest registers it.
// Android hands a camera intent's file:// output to it (call "scan_file") when the app targets SDK < 30, and
// the camera app then writes the picture through the content:// Uri it answers, into the scanned file.
package stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner extends ContentProvider {
	private final List<File> scanned = new ArrayList<>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		scanned.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int n = Integer.parseInt(uri.getLastPathSegment());
		if (n < 1 || n > scanned.size())
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(scanned.get(n - 1), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Queries, inserts, deletes, updates and getType do nothing here and answer null or 0,
		// whereas Android's media provider keeps a table of media files that these calls read and
		// change.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
