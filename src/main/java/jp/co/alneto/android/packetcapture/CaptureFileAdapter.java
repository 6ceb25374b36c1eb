/*
 * List adapter that shows CaptureFile rows with the file name and a size in readable units. The
 * four unit format strings are read once at construction. getView reuses recycled rows through a
 * FileRowHolder kept as the view tag, then picks the largest binary unit the size reaches and
 * formats the scaled value.
 */
package jp.co.alneto.android.packetcapture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;

public final class CaptureFileAdapter extends ArrayAdapter<CaptureFile> {

	private LayoutInflater inflater;

	private final String byteFormat;

	private final String kiloByteFormat;

	private final String megaByteFormat;

	private final String gigaByteFormat;

	public CaptureFileAdapter(Context context) {
		// Resource 0 is passed because getView always inflates its own row layout.
		super(context, 0);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		byteFormat = context.getString(R.string.unit_byte_format);
		kiloByteFormat = context.getString(R.string.unit_kilo_byte_format);
		megaByteFormat = context.getString(R.string.unit_mega_byte_format);
		gigaByteFormat = context.getString(R.string.unit_giga_byte_format);
	}

	/**
	 * Replaces all items; a null list leaves the adapter empty.
	 */
	public final void setItems(List<CaptureFile> array) {
		clear();
		if (array != null) {
			addAll(array);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final FileRowHolder holder;
		// New rows cache their two TextViews in a holder. Recycled rows read it back from the tag,
		// so every row view this adapter hands out must carry a FileRowHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_list_row, parent, false);
			holder = new FileRowHolder();
			holder.fileNameView = convertView.findViewById(R.id.fileNameTextView);
			holder.fileSizeView = convertView.findViewById(R.id.fileSizeTextView);
			convertView.setTag(holder);
		} else {
			holder = (FileRowHolder) convertView.getTag();
		}
		final CaptureFile file = getItem(position);
		holder.fileNameView.setText(file.fileName);
		// A double keeps the fraction after dividing: 1536 bytes becomes 1.5 with kiloByteFormat.
		double size = file.fileSize;
		final String format;
		if (size < 1024) {
			format = byteFormat;
		} else if (size < 1024 * 1024) {
			size = size / 1024;
			format = kiloByteFormat;
		} else if (size < 1024 * 1024 * 1024) {
			size = size / (1024 * 1024);
			format = megaByteFormat;
		} else {
			// The long factors give the gigabyte divisor, 1073741824.
			size = size / (1024L * 1024L * 1024L);
			format = gigaByteFormat;
		}
		// Each unit format string must accept a double argument, or String.format throws.
		holder.fileSizeView.setText(String.format(format, size));
		return convertView;
	}
}
