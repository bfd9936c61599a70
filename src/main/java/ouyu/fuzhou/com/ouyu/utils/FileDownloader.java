package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {
	private Context context;
	public FileDownloader(Context context){
		this.context=context;
	}
	
	/**
	 * Never throws: any exception from download is logged and reported through onError, and an
	 * exception thrown by onError itself is only logged.
	 */
	public void toDownload(String path,String url,FileDownloaderListener listener){
		try{
			download( path , url , listener );
		}catch(Exception exp){
			Log.e("to-download-error",""+exp);
			try{
				listener.onError();
			}catch (Exception exp1) {
				Log.e("to-download-error",""+exp1);
			}
		}
	}
	
	/**
	 * Blocks the calling thread for the whole request and copy. Parent folders and an empty file
	 * are created first, so the file's length marks where to resume.
	 */
	private void download(String path,String url,FileDownloaderListener listener) throws Exception{
		File mStoreFile = new File( path );
		File folder = mStoreFile.getParentFile();
		if ( folder != null ) {
			folder.mkdirs();
		}
		if ( !mStoreFile.exists() ) {
			try {
				mStoreFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Stays 0 for a new or empty file, so no Range header is sent; with 1000 bytes on disk the
		// header becomes "bytes=1000-".
		long fileSize = 0;
		if(mStoreFile.isFile()){
			fileSize = mStoreFile.length();
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet mCurrentHttpGet = new HttpGet( url );
		// Ask only for the bytes not yet stored on disk
		if(fileSize>0){
			mCurrentHttpGet.setHeader( "Range" , "bytes=" + fileSize + "-" );
		}
		HttpResponse response = httpClient.execute( mCurrentHttpGet );
		if(response!=null&&(response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 206)){
			// Only a partial-content reply continues the existing file
			boolean resumed = response.getStatusLine().getStatusCode() == 206;
			// With a 200 reply the server sends the whole file, so counting restarts at 0 and the
			// file is overwritten.
			long offset = resumed ? fileSize : 0;
			InputStream is = response.getEntity().getContent();
			FileOutputStream fos = new FileOutputStream( mStoreFile , resumed );
			// Example: 1000 bytes already stored and a 206 reply of 4000 bytes gives totalSize
			// 5000, with downloadedSize starting at 1000.
			listener.totalSize = response.getEntity().getContentLength() + offset;
			listener.downloadedSize = offset;
			boolean breakup = false;
            try{
                byte[] buffer = new byte[4096];
                int readsize;
                while ((readsize = is.read(buffer)) > 0) {
                    fos.write( buffer , 0 , readsize );
                    listener.downloadedSize+=readsize;
                    // The listener returns false to cancel the download
                    if(!listener.onProgress()){
                    	breakup=true;
                        break;
                    }
                }
                fos.close();
                // A cancelled download is reported as an error and onFinish is skipped. The
                // partial file is kept, so a later call resumes from its length.
                if(breakup){
                    listener.onError();
                    return;
                }
                listener.onFinish(path);
			}catch (Exception e) {
				if(fos!=null){
					fos.close();
				}
                listener.onError();
			}finally{
				// The connection manager is shut down on every path once a 200 or 206 reply has
				// been accepted.
				httpClient.getConnectionManager().shutdown();
			}
		}else{
			// Any other status, or a null response, releases the connection and reports an error
			// without touching the stored bytes.
			httpClient.getConnectionManager().shutdown();
            listener.onError();
		}
	}
	
	/**
	 * download sets both protected fields before the first onProgress call, so subclasses can read
	 * them to show progress.
	 */
	public static abstract class FileDownloaderListener{
		/**
		 * Expected total size in bytes
		 */
		protected long totalSize;
		/**
		 * Bytes downloaded so far
		 */
		protected long downloadedSize;
		/**
		 * Called after each chunk is written.
		 * @return true to continue, false to cancel the download
		 * @throws Exception 
		 */
		public abstract boolean onProgress() throws Exception;
		/**
		 * Called when the download has completed.
		 * @param path
		 * @throws Exception
		 */
		public abstract void onFinish(String path) throws Exception;
		/**
		 * Called on a rejected status, an I/O failure during copying, or a cancel from onProgress.
		 */
		public abstract void onError() throws Exception;
	}
}
