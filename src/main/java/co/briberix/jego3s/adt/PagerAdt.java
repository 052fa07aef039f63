/*
 * Supplies a fixed three-page pager. Every page is the same inflated layout showing a different
 * image, and tapping a page opens a web address picked by its position through an ACTION_VIEW
 * intent. instantiateItem adds each page to the container and destroyItem removes it. The page
 * view itself serves as the key object.
 */
package co.briberix.jego3s.adt;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import co.briberix.jego3s.R;

public class PagerAdt extends PagerAdapter {
	LayoutInflater inflater;
	
	public PagerAdt(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		// Fixed count: positions 0 to 2 each have both an image and a click target.
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent and added to the container below, since a PagerAdapter must
		// attach its own page views.
		View view = inflater.inflate(R.layout.viewpager_childeview, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final so each listener keeps the page it was made for. A position
				// outside 0 to 2 does nothing on tap.
				if (position == 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://talk.example"));
					v.getContext().startActivity(intent);					
				}
				else if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
					v.getContext().startActivity(intent);					
				}
				else if (position == 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/html/m/product_pda.php"));
					v.getContext().startActivity(intent);
				}
			}
		});
		
		ImageView imgflag = (ImageView)view.findViewById(R.id.img_viewpager_childimage);
		// page images are consecutive drawable resources starting at this id
		imgflag.setImageResource(2131231239 + position);
		// Returning the view makes it the key object passed later to destroyItem and
		// isViewFromObject.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("POSITION", "Destroy Position::" + position);
		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return v == obj;
	}

}
