package com.tornedex;

import android.opengl.Matrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UtilsTrackingContent {

    /**
     * Retrieves the wrap mode constant from the JSON configuration file. If not specified, the default wrap mode constant is returned.
     * 
     * Valid possible values are:
     * scale_fill = 1
     * 
     * aspect_fit = 2
     * 
     * aspect_fill = 3
     * 
     * "" (valid option, but not defined) = 4
     ** 
     * Throws an exception when the JSON parameter is defined, but the value is not valid
     * @param json Object containing the information about de wrap mode
     * @return the wrap mode constant
     * @throws TornedexSDKException
     */
    public static int wrapModeFromJSON(JSONObject json) throws TornedexSDKException {

        // optString returns "" when the key is missing, which maps to WRAP_MODE_REF_WIDTH.
        String wrapModeJSON = json.optString("wrap_mode"); //The optX methods simply
                                                                 //return the default value if it is not defined in the JSON
        int wrapMode;

        if (wrapModeJSON.equals(TornedexTrackingContent.ContentWrapMode.WRAP_KEY_SCALE_FILL)) {
            wrapMode = TornedexTrackingContent.ContentWrapMode.WRAP_MODE_SCALE_FILL;
        }
        else if (wrapModeJSON.equals(TornedexTrackingContent.ContentWrapMode.WRAP_KEY_ASPECT_FIT)) {
            wrapMode = TornedexTrackingContent.ContentWrapMode.WRAP_MODE_ASPECT_FIT;
        }
        else if(wrapModeJSON.equals(TornedexTrackingContent.ContentWrapMode.WRAP_KEY_ASPECT_FILL)) {
            wrapMode = TornedexTrackingContent.ContentWrapMode.WRAP_MODE_ASPECT_FILL;
        }
        else if (wrapModeJSON.equals("")) {
            wrapMode = TornedexTrackingContent.ContentWrapMode.WRAP_MODE_REF_WIDTH;
        }
        else {
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Invalid content wrap mode '" + wrapModeJSON + "'.");
        }
        
        return wrapMode;
    }

    /**
     * Retrieves the scale vector from the passed JSON configuration file. If not specified, a vector with ones is returned.
     * 
     * Throws an exception if the scale information is partially specified
     * @param json Object containing the scale information
     * @return array of floats defining the scale of the X, Y and Z axis
     * @throws TornedexSDKException
     */
    public static float[] scaleFromJSON(JSONObject json) throws TornedexSDKException {

        JSONArray scaleJSON = json.optJSONArray("scale");
        float[] scale;

        if (scaleJSON == null) {
            scale = new float[]{1, 1, 1};
        }
        else if (scaleJSON.length() == 3) {

            try {
                // getDouble fails on values that are not numbers, and that failure is turned into
                // an SDK exception.
                scale = new float[]{ (float) scaleJSON.getDouble(0), (float) scaleJSON.getDouble(1), (float) scaleJSON.getDouble(2) };
            } catch (JSONException e) {
                throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Invalid type in scale");
            }
        }
        else {
            // Any length other than 3 is rejected, including an empty array.
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Scale has " + scaleJSON.length() + " values, should have 3.");
        }

        return scale;
    }

    /**
     * Retrieves the rotation matrix from the element 'json'. If not specified it return null.
     * 
     * Throws an exception if the json contains the key, but partially specified.
     * @param json Object containing the rotation matrix
     * @return a 16-dimension array representing the rotation matrix
     * @throws TornedexSDKException
     */
    public static float[] rotationMatrixFromJSON(JSONObject json) throws TornedexSDKException {

        // A missing key returns null so the caller can fall back to the Euler angles.
        JSONArray rotMatJSON = json.optJSONArray("rotation_matrix");
        float[] rotationMatrix;

        if (rotMatJSON == null) {
            rotationMatrix = null;
        }
        else if (rotMatJSON.length() == 16) {

            try {
                rotationMatrix = new float[16];

                for (int i=0; i<16; i++) {
                    rotationMatrix[i] = (float) rotMatJSON.getDouble(i);
                }

            } catch (JSONException e) {
                throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Invalid type in rotation matrix");
            }
        }
        else {
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Rotation Matrix has " + rotMatJSON.length() + " values, should have 16.");
        }

        return rotationMatrix;
    }

    /**
     * Retrieves the Euler angles from the passed JSON configuration file that should be used to get the rotation matrix. If not specified, null is returned.
     * 
     * Throws an exception if the JSON is partially specified
     * @param json Object containing the Euler angles about the X, Y, Z axis
     * @return array of floats defining the Euler angles about the X, Y, Z axis
     * @throws TornedexSDKException
     */
    public static float[] rotationEulerFromJSON(JSONObject json) throws TornedexSDKException {

        JSONArray rotEulerJSON = json.optJSONArray("rotation_euler");
        float[] rotationEuler;

        if (rotEulerJSON == null) {
            rotationEuler = null;
        }
        else if (rotEulerJSON.length() == 3) {

            try {
                rotationEuler = new float[3];

                for (int i=0; i<3; i++) {
                    rotationEuler[i] = (float) rotEulerJSON.getDouble(i);
                }

            } catch (JSONException e) {
                throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Invalid type in rotation euler array");
            }
        }
        else {
            // This message says "Rotation Matrix" although it reports the Euler array length.
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Rotation Matrix has " + rotEulerJSON.length() + " values, should have 3.");
        }

        return rotationEuler;
    }

    /**
     * Creates a 16-length rotation matrix from the Euler angles of the X, Y, Z axis. If no euler angle is provided, then the identity matrix is returned.
     * 
     * @param euler Array containing the X, Y and Z Euler angles.
     * @return returns a 16-length array containing the rotation matrix
     */

    public static float[] rotationMatrixFromRotationEuler(float[] euler) {

        float[] rotationMatrix = new float[16];

        // Rotation matrix created from euler angles
        Matrix.setIdentityM(rotationMatrix, 0);

        if (euler != null) {
            // Rotations are applied about X, then Y, then Z, each post-multiplied. Changing the
            // order changes the resulting orientation. Angles are in degrees, as Matrix.rotateM
            // expects.
            Matrix.rotateM(rotationMatrix,0,euler[0], 1, 0, 0);
            Matrix.rotateM(rotationMatrix,0,euler[1], 0, 1,0);
            Matrix.rotateM(rotationMatrix,0,euler[2], 0, 0, 1);
        }

        return rotationMatrix;
    }

    /**
     * Retrieves the translation array from the passed JSON configuration file. If not specified, a translation array of zeros is returned.
     * 
     * Throws an exception if the JSON is partially specified
     * @param json Object containing the translation vector
     * @return a 3-length float array defining the X, Y and Z translation vector
     * @throws TornedexSDKException
     */
    public static float[] translationFromJSON(JSONObject json) throws TornedexSDKException {

        JSONArray translationJSON = json.optJSONArray("translation");
        float[] translation;

        if (translationJSON == null) {
            translation = new float[]{0,0,0};
        }
        else if (translationJSON.length() == 3) {

            try {

                translation = new float[3];

                for (int i=0; i<3; i++) {
                    translation[i] = (float) translationJSON.getDouble(i);
                }

            } catch (JSONException e) {
                throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Invalid type in translation array");
            }
        }
        else {
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Translation has " + translationJSON.length() + " values, should have 3.");
        }

        return translation;
    }
}
