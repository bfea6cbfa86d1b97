package com.devuni.helper;

public class DeviceHelper
{
}
