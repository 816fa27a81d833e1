package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of the gallery viewer: the photo, with its title and caption over its foot.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_FILE = "file";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_SHOWN = "captionsShown";

	private ViewerSettings settings;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String file, String title, String caption, boolean captionsShown, ViewerSettings settings) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FILE, file);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
		fragment.setArguments(args);
		fragment.settings = settings;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.gallery_photo_page, container, false);
		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.photo_caption_panel);
		captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_SHOWN) ? View.VISIBLE : View.GONE);

		String file = args.getString(ARG_FILE);
		PhotoView photo = view.findViewById(R.id.photo);
		photo.setTag(file);
		// A long press on the photo opens the viewer's context menu (set as wallpaper, share).
		registerForContextMenu(photo);
		// A page the pager restores after recreation was built without newInstance's settings.
		if (settings == null) settings = ViewerSettings.getInstance(getActivity());
		settings.loadPhoto(file, new TaggedImageCallback(photo, file));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		captionPanel = null;
	}

	/**
	 * Shows or hides the title and caption; a final change (the page in view) fades them in. The
	 * state is kept for a view built later.
	 */
	public void updateCaption(boolean shown, boolean isFinal) {
		getArguments().putBoolean(ARG_CAPTIONS_SHOWN, shown);
		if (captionPanel != null) {
			captionPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
			if (shown && isFinal) {
				captionPanel.setAlpha(0f);
				captionPanel.animate().alpha(1f);
			}
		}
	}
}
