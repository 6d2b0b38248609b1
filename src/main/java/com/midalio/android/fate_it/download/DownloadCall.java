/*
 * Value object that the manager stores for each running download, given its task and network call.
 */
package com.midalio.android.fate_it.download;

import com.midalio.android.fate_it.net.Call;

public class DownloadCall {

	public void setTask(DownloadTask task) {
	}
	
	public void setCall(Call call) {
	}
}
