package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{

	final AudioplayerActivity this$0;
	
	AudioplayerActivity$19(AudioplayerActivity f) {
		this.this$0 = f;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, com.elvovex.lagu_dangdut_terbaru_offline.R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}
}
