package com.devuni.helper;

public class RtlHelper
{
}
