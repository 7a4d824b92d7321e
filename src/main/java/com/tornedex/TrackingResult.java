package com.tornedex;

class TrackingResult {
	
	
	int id;
	byte[] mResultBytes;
	int height, width;
	byte tracked;
	byte detected;
	int matches_count;
	float[] matched_img_xy;
	float[] matched_obj_xy;
	float TLx, TLy;
	float TRx, TRy;
	float BLx, BLy;
	float BRx, BRy;

	float[] R;	// Get the online rotation matrix.
	float[] t;	// Get the online translation vector.
	float[] H;	// Get the perspective matrix (projection + modelview).

	
	TrackingResult(int refId) {
		this.id = refId;
		// -1 and null mark fields that have not been filled from a result yet. tracked and
		// detected start at 0.
		this.height = -1;
		this.width = -1;
		this.matches_count = -1;
		this.tracked = 0;
		this.detected = 0;
		this.TLx=this.TLy=this.TRx=this.TRy=this.BLx=this.BLy=this.BRx=this.BRy=-1;
		this.matched_obj_xy=null;
		this.matched_img_xy=null;
		this.t=this.R=this.H=null;
	}
	
	public TrackingResult(int refId, byte[] resultBytes) {
		this(refId);
		mResultBytes = resultBytes;
	}
	
	
}
