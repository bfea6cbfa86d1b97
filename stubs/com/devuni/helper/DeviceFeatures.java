package com.devuni.helper;

public class DeviceFeatures
{
}
