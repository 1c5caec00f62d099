package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782116_501b47005b_TrackInfoFailedRunnable implements Runnable {
	
	final Audioplayer_1584782116_501b47005b this$0;

	Audioplayer_1584782116_501b47005b_TrackInfoFailedRunnable(Audioplayer_1584782116_501b47005b this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
