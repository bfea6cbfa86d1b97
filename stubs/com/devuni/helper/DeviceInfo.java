package com.devuni.helper;

public class DeviceInfo
{
}
