/*
 * Downloads one URL to a local file on a background thread and reports the result through
 * callbacks. loadFile reuses a running download for the same encoded address and file; otherwise
 * it starts a new thread. run creates the parent directories, registers the thread in the shared
 * list and copies the stream. It then calls every registered success or failure callback, clears
 * the callbacks and unregisters. The shared list and each callback list are locked during access,
 * since callers add entries from other threads while run reads them.
 */
package de.pelvavik.android.XmasiCard;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

class FileDownloadThread extends Thread {

	public static final String THREADNAME = "FILEDOWNLOADTHREAD";

	/**
	 * Holds each thread from near the start of its run until the end; findRunningDownload searches
	 * it.
	 */
	public static Vector<FileDownloadThread> sRunningDownloadsThread = new Vector<FileDownloadThread>();

	final URL mNetPath;
	final File mLocalPath;
	Vector<RunnableStack> mRunnableStack = new Vector<RunnableStack>();

	/**
	 * One caller's callback pair. Either runnable may be null and is then skipped, and without a
	 * handler it runs directly on the download thread.
	 */
	class RunnableStack {
		Runnable mOnSuccesRunnable, mOnFailRunnable;
		Handler mHandler;
	}

	private FileDownloadThread(URL netPath, File localPath) {
		// The address is stored encoded, so findRunningDownload, which encodes its argument the
		// same way, compares like with like.
		mNetPath = HelperFunctions.encodeURL(netPath);
		mLocalPath = localPath;
		setName(THREADNAME);
	}

	private FileDownloadThread(URL netPath, File localPath, Handler handler,
			Runnable onSuccessRunnable, Runnable onFailRunnable) {
		this(netPath, localPath);
		addRunnables(handler, onSuccessRunnable, onFailRunnable);
	}

	public static FileDownloadThread loadFile(URL netPath, File localPath) {
		FileDownloadThread downloadThread = null;

		if ((downloadThread = findRunningDownload(netPath, localPath)) == null) {
			downloadThread = new FileDownloadThread(netPath, localPath);
			downloadThread.start();
		}
		return downloadThread;
	}

	public static FileDownloadThread loadFile(URL netPath, File localPath,
			Handler handler, Runnable onSuccessRunnable, Runnable onFailRunnable) {
		FileDownloadThread downloadThread = null;

		if ((downloadThread = findRunningDownload(netPath, localPath)) == null) {
			downloadThread = new FileDownloadThread(netPath, localPath,
					handler, onSuccessRunnable, onFailRunnable);
			downloadThread.start();
		} else {
			// A matching running download gets this caller's callbacks instead of starting a
			// second transfer.
			downloadThread.addRunnables(handler, onSuccessRunnable, onFailRunnable);
		}
		return downloadThread;
	}

	public static FileDownloadThread findRunningDownload(URL netPath,
			File localPath) {
		synchronized (sRunningDownloadsThread) {
			for (FileDownloadThread runningThread : sRunningDownloadsThread) {
				// Matches the same (encoded) address and local file.
				if (runningThread.mNetPath.toString().equals(HelperFunctions.encodeURL(netPath).toString())
						&& runningThread.mLocalPath.equals(localPath))
					return runningThread;
			}
		}
		return null;
	}

	public void addRunnables(Handler handler, Runnable onSuccessRunnable,
			Runnable onFailRunnable) {
		synchronized (mRunnableStack) {
			RunnableStack entry = new RunnableStack();
			entry.mHandler = handler;
			entry.mOnSuccesRunnable = onSuccessRunnable;
			entry.mOnFailRunnable = onFailRunnable;

			mRunnableStack.add(entry);
		}
	}

	public void addSuccessRunnable(Handler handler, Runnable onSuccessRunnable) {
		addRunnables(handler, onSuccessRunnable, null);
	}

	public void addFailRunnable(Handler handler, Runnable onFailRunnable) {
		addRunnables(handler, null, onFailRunnable);
	}

	public void run() {
		super.run();
		// Priority 4 is one step below Thread.NORM_PRIORITY, which is 5.
		setPriority(4);

		File theDir = new File(HelperFunctions.ExtractDir(mLocalPath
				.toString()));
		// The parent directories must exist before createNewFile and the output stream can write
		// the file.
		theDir.mkdirs();

		Log.i("FileDownloadThread", "Started loading of '" + mNetPath.toString()
				+ "'");

		synchronized (sRunningDownloadsThread) {
			sRunningDownloadsThread.add(this);
		}

		try {
			URLConnection urlconn = mNetPath.openConnection();
			// Only connecting is limited, to 3000 ms; no read timeout is set here.
			urlconn.setConnectTimeout(3000);
			urlconn.connect();

			InputStream netInputStream = urlconn.getInputStream();
			mLocalPath.createNewFile();
			FileOutputStream localOutputStream = new FileOutputStream(mLocalPath);
			HelperFunctions.copyStream(netInputStream, localOutputStream, 512);

			Log.i("FileDownloadThread", "Finished loading of '"
					+ mNetPath.toString() + "'");
			synchronized (mRunnableStack) {
				for (RunnableStack stack : mRunnableStack) {
					// With a handler the callback is posted to that handler's thread; without one
					// it runs synchronously here while mRunnableStack is locked.
					if (stack.mOnSuccesRunnable != null)
						if (stack.mHandler != null)
							stack.mHandler.post(stack.mOnSuccesRunnable);
						else
							stack.mOnSuccesRunnable.run();
				}
			}
		} catch (Exception e) {
			Log.e("FileDownloadThread", "Loading of '" + mNetPath.toString()
					+ "' failed!");
			Log.e("FileDownloadThread", "Cause: " + e.getCause());
			e.printStackTrace();
			// Deletes whatever part of the file was written before the failure.
			mLocalPath.delete();
			synchronized (mRunnableStack) {
				for (RunnableStack stack : mRunnableStack) {
					if (stack.mOnFailRunnable != null)
						if (stack.mHandler != null)
							stack.mHandler.post(stack.mOnFailRunnable);
						else
							stack.mOnFailRunnable.run();
				}
			}
		}
		
		// Callbacks are dropped after one notification, so each fires at most once per thread.
		synchronized (mRunnableStack) {
			mRunnableStack.clear();
		}

		synchronized (sRunningDownloadsThread) {
			// Unregistering comes last, so a later loadFile for the same target starts a fresh
			// download.
			sRunningDownloadsThread.remove(this);
		}

	}

}
