int helper(int a)
{
	return a + 1;
}

int check(int a)
{
	return a * 2;
}

int unused(int a)
{
	return a - 1;
}

int main(void)
{
	return helper(1) + check(2);
}
