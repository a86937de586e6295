/*
 * Loads bitmaps into ImageViews on a single background worker and caches each downloaded image as
 * a PNG file in cacheFolder. loadImage tags the view with its url and pushes a task under synk.
 * The worker pops tasks, decodes each one from its cached file or downloads it, and posts the
 * result to the handler's thread. The url-to-path map is serialized to cacheMap.sr after each new
 * entry and read back by the constructor.
 */
package com.briritia.gawgaw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

public class ImageLoader
{
	private static class Task
	{
		final ImageView view;
		final String url;

		public Task(ImageView view, String url)
		{
			this.view = view;
			this.url = url;
		}
	}

	private File cacheFolder;
	private Handler handler;
	private Thread thread;
	/**
	 * Guards taskStack and thread, so a worker that finds the stack empty and clears thread cannot
	 * miss a task pushed at that moment: loadImage either sees the live worker or starts a new
	 * one.
	 */
	private final Object synk;
	private Stack<Task> taskStack;
	private HashMap<String,String> cache;
	private File cacheFile;

	public ImageLoader(File cacheFolder)
	{
		this.cacheFolder = cacheFolder;
		cacheFolder.mkdirs();
		thread = null;
		synk = new Object();
		taskStack = new Stack<Task>();
		// The handler is bound to the constructing thread's Looper, so the loader must be built on
		// the UI thread for the posted setImageBitmap calls to run there.
		handler = new Handler();
		cacheFile = new File(cacheFolder, "cacheMap.sr");
		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile));
			// An absent or unreadable map file falls into the catch and starts an empty cache.
			cache = (HashMap<String, String>) in.readObject();
			in.close();
		}catch (Exception e)
		{
			cache = new HashMap<String, String>();
		}
	}

	public void loadImage(ImageView view, String url)
	{
		// Posted results are checked against this tag, so a later loadImage for the same view
		// makes earlier results for it be dropped.
		view.setTag(url);
		synchronized (synk)
		{
			taskStack.push(new Task(view, url));
			Log.i("AAA", "Thread = "+(thread == null ? "null" : thread.toString()));
			if(thread == null) runThread();
		}
	}

	private void runThread()
	{
		Log.i("AAA", "Thread: launch thread");
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					Task task;
					Bitmap bitmap = null;
					synchronized (synk)
					{
						if(taskStack.size()<=0)
						{
							Log.i("AAA", "Thread: no tasks(kill thread)");
							thread = null;
							return;
						}
						// A stack, so the most recently requested image is served first: with
						// three views queued, the last one pushed is loaded first.
						task = taskStack.pop();
						Log.i("AAA", "Thread: have task");
					}
					try
					{
						if(cache.containsKey(task.url))
						{
							Log.i("AAA", "Thread: cache found ("+task.url+")");
							// After construction the map is used only by the single worker thread,
							// so no lock is held here; if the cached file is gone, decodeFile
							// yields null.
							bitmap = BitmapFactory.decodeFile(cache.get(task.url));
						}
						else
						{
							Log.i("AAA", "Thread: no cache ("+task.url+")");
							InputStream in = new URL(task.url).openStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
							// data that is no image is neither cached nor allowed to end this thread
							if(bitmap == null) throw new IOException("no image at " + task.url);
							File cacheF = File.createTempFile("ch-", ".png", cacheFolder);
							FileOutputStream out = new FileOutputStream(cacheF);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
							cache.put(task.url, cacheF.getAbsolutePath());
							ObjectOutputStream map = new ObjectOutputStream(new FileOutputStream(cacheFile));
							map.writeObject(cache);
							map.close();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// A null bitmap from a failed load is still posted and clears the matching
					// view.
					final Bitmap finalBitmap = bitmap;
					final Task finalTask = task;
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Skip views that were reused for another url meanwhile
							if(finalTask.view.getTag().equals(finalTask.url))
							{
								finalTask.view.setImageBitmap(finalBitmap);
							}
						}
					});
				}
			}
		});
		thread.start();
	}
}
