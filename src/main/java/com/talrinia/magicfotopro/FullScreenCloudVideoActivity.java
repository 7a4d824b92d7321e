package com.talrinia.magicfotopro;

/** Full-screen player for the cloud-recognised videos; takes the same "videoUrl" and "rotation" extras. */
public class FullScreenCloudVideoActivity extends FullScreenVideoActivityAPI14 { }
