/*
 * Maps request types to endpoints: 0 for ordinary calls, 1 for uploads and 3 for picture
 * downloads. Key 2 is not set.
 */
package cn.calbetor.ctrl.http;

import android.util.SparseArray;

public final class HostMap extends SparseArray {

	{
		this.append(0, "http://sdk.ocr-service.example/index.php");
		this.append(1, "http://upload.sdk.ocr-service.example/index.php");
		this.append(3, "http://show.ocr-service.example/index.php");
	}

}
