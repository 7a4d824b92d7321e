/*
 * Callbacks for an image request: one delivers the image, one an error.
 */
package com.tornedex;

public interface TornedexImageHandler {
	
	
	void requestImageReceived(TornedexImage image) ;
	
	void requestImageError(String error);
	
}
