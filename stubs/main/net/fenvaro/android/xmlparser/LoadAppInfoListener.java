/* Stand-in for the maker's promotion SDK, whose server can't be had here: it has no apps to promote. */
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {

	void onAppInfoLoaded(ArrayList<GiftEntity> result);
}
