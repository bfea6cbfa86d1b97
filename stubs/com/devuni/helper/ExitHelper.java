package com.devuni.helper;

public class ExitHelper
{
}
