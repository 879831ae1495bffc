/*
 * Uploads one local JPEG to an FTP server as a persistent background job that needs a network
 * connection, and tracks its state through UploadImageDao. When the job is queued, onAdded records
 * the local and remote paths. onRun deletes that record if the file has disappeared; otherwise it
 * stores the file over FTP and then updates the record with 0. shouldReRunOnThrowable always
 * returns true, so a throwing upload is asked to run again. A cancelled job queues a fresh copy of
 * itself, so the upload is not dropped.
 */
package com.velmerio.guider.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.UploadImageDao;
import com.velmerio.guider.utils.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class UploadImageJob extends Job {
	private String localImagePath;
	private String ftpImageUrl;

	public UploadImageJob(String localImagePath, String ftpImageUrl) {
		// persist() keeps the job across process restarts, and priority HIGH is 1000 from the
		// nested Priority class.
		super(new Params(Priority.HIGH).requireNetwork().setDelayMs(0).persist());
		this.localImagePath = localImagePath;
		this.ftpImageUrl = ftpImageUrl;
	}

	@Override
	public void onAdded() {
		UploadImageDao.save(BaseApp.getBaseapp(), localImagePath, this.ftpImageUrl);
	}

	@Override
	public void onRun() throws Throwable {

		File localImage = new File(localImagePath);
		if (!localImage.exists()) {
			UploadImageDao.delete(BaseApp.getBaseapp(), localImagePath);
			return;
		}
		upload(localImage, "jpg", "product");
		// This line is reached only when upload returned normally, which means storeFile reported
		// success.
		UploadImageDao.update(BaseApp.getBaseapp(), localImagePath, 0);
	}

	@Override
	protected void onCancel() {
		JobManager jobManager = BaseApp.getInstance().getJobManager();
		// The replacement job runs its own onAdded, so the record is saved again for the same
		// local path.
		jobManager.addJobInBackground(new UploadImageJob(localImagePath, ftpImageUrl));
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Debug.trace("FITTING", "UploadFittingPhotoJob shouldReRunOnThrowable:" + localImagePath + ", to ftp:"
				+ ftpImageUrl);
		return true;
	}

	public class Priority {
		public static final int HIGH = 1000;
		public static final int MID = 500;
		public static final int LOW = 0;
	}

	/**
	 * Throws when the file is null or when storeFile returns false. An IOException from connect,
	 * login or transfer is rethrown after the finally block has disconnected the client.
	 */
	private void upload(File file, String fileType, String filePath) throws Exception {
		if (file == null)
			throw new Exception("无文件上传！");

		String ftpUrl = CONFIG.getMetaDataString(BaseApp.getBaseapp(), "ftpUrl");
		String username = CONFIG.getMetaDataString(BaseApp.getBaseapp(), "ftpUser");
		String password = CONFIG.getMetaDataString(BaseApp.getBaseapp(), "ftpPassword");

		boolean res = false;
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ftpUrl);
			ftpClient.login(username, password);
			int reply = ftpClient.getReplyCode();
			ftpClient.enterLocalPassiveMode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
			}

			FileInputStream in = new FileInputStream(file);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			res = ftpClient.storeFile(ftpImageUrl, in);
			in.close();
			ftpClient.logout();
		} catch (IOException e) {
			throw e;
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException ioe) {
				}
			}
		}
		if (!res)
			throw new Exception("上传图片失败！");
	}
}
