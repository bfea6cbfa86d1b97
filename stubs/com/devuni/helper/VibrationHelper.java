package com.devuni.helper;

public class VibrationHelper
{
}
