package com.talrinia.magicfotopro;

/** Full-screen player for the local AR videos; takes the same "videoUrl" and "rotation" extras. */
public class FullScreenLocalVideoActivity extends FullScreenVideoActivityAPI14 { }
