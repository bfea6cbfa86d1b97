package com.devuni.helper;

public class DeviceUtils
{
}
