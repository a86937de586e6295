/*
 * A fragment for one pager page that shows an image loaded by Picasso. newInstance stores the page
 * number and that page's image url in the arguments. onCreate reads the page number back, and
 * onCreateView loads the url into a LazyImage with the image_anim placeholder.
 */
package com.briritia.gawgaw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.renvivia.widgets.LazyImage;

import com.squareup.picasso.Picasso;
import com.qualelix.gawgaw.R;

import java.util.ArrayList;

public class PageFragment extends Fragment {
	/**
	 * Set only through setImages; unlike the arguments, this field is not restored when the system
	 * recreates the fragment.
	 */
	ArrayList<Action> images;
	public PageFragment setImages(ArrayList<Action> images) {
		this.images = images;
		return this;
	}

	static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
	// kept in the arguments, which a fragment the system recreates gets back
	static final String ARGUMENT_IMAGE = "arg_image";

	int pageNumber;

	/**
	 * page must be a valid index into data, since that entry's image url is read here.
	 */
	static PageFragment newInstance(int page, ArrayList<Action> data) {
		PageFragment pageFragment = new PageFragment().setImages(data);
		Bundle arguments = new Bundle();
		arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
		arguments.putString(ARGUMENT_IMAGE, data.get(page).getImage());
		pageFragment.setArguments(arguments);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.pager_fragment, null);

			Picasso
					.with(getActivity())
					.load(getArguments().getString(ARGUMENT_IMAGE))
					.placeholder(R.drawable.image_anim)
					.into((LazyImage) view.findViewById(R.id.image));

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Неведомая херня", "WTF!!!" + e.toString());
			// On any inflation or loading error the fragment returns no view, which leaves the
			// page empty.
			view = null;
		}
		return view;
	}
}
