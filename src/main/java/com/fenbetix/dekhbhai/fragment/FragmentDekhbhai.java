/*
 * Shows one image page: a thumbnail and a full image that Picasso loads from a fixed remote base
 * using two paths passed as arguments. onCreate reads the arguments, onCreateView inflates the
 * layout, and onViewCreated binds the views, starts both loads and takes their sizes from the host
 * activity.
 */
package com.fenbetix.dekhbhai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenbetix.dekhbhai.PreviewActivity;
import com.fenbetix.dekhbhai.R;

public class FragmentDekhbhai extends Fragment {

    ImageView previewImageView, thumbImageView;
    LinearLayout squareLoading;
    String url,thumbUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an argument bundle holding url and thumbUrl. Without arguments, getArguments
        // returns null and the next line throws.
        Bundle args = getArguments();
        url = args.getString("url");
        thumbUrl = args.getString("thumbUrl");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_dekhbhai, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewImageView = view.findViewById(R.id.preview_image);
        thumbImageView = view.findViewById(R.id.thumbImageView);
        squareLoading = view.findViewById(R.id.progressBar);

        // The fragment must be hosted by PreviewActivity; any other activity makes this cast throw
        // ClassCastException.
        PreviewActivity activity = (PreviewActivity) getActivity();

        // Each path is appended to the same base address. The transparent placeholder and error
        // resources mean nothing is drawn while loading or after a failed load.
        Picasso.get().load("https://images.example/"+thumbUrl).placeholder(android.R.color.transparent).error(android.R.color.transparent).into(thumbImageView);
        Picasso.get().load("https://images.example/"+url).placeholder(android.R.color.transparent).error(android.R.color.transparent).into(previewImageView);

        // Both views take their layout parameters from the activity, so the activity decides their
        // size rather than the inflated layout.
        previewImageView.setLayoutParams(activity.getImageLayoutParams());
        thumbImageView.setLayoutParams(activity.getImageLayoutParams());
    }

}
