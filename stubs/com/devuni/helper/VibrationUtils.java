package com.devuni.helper;

public class VibrationUtils
{
}
