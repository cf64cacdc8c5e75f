package com.velnedex.toolsnative.file;

/**
 * ZipUtility calls exactly one of these per operation, posted through a Handler.
 */
public interface IAsyncListener {

	/**
	 * The async operation has finished successfully
	 * @param result Result returned from the operation
	 */
	public void onSucess(Object result);

	/**
	 * The final callback will be called if the process could not finish properly
	 * @param result The error 
	 */
	public void onError(Object result);

}
