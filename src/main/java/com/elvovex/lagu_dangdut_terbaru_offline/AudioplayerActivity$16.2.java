package com.elvovex.lagu_dangdut_terbaru_offline;

/* Receives the result and the messages of loading an audio item */
final class AudioplayerActivity$16
	implements MediaLoader.ResultListener
{

	final AudioplayerActivity this$0;
	final AudioItem item;
	
	AudioplayerActivity$16(AudioplayerActivity f, AudioItem item)	{
		this.this$0 = f;
		this.item = item;
	}

	@Override
	public final void onResult(final MediaResult result) {
		this$0.handleMediaResult(item,result);
	}
	@Override
	public final void onMessage(final String message, final int severity) {
		// Only messages with severity -3 or -1 are kept as loadMessage. Other severities are
		// dropped.
		if ((severity==-3)
					||(severity==-1)) {
			this$0.loadMessage = message;
		}
	}
}
